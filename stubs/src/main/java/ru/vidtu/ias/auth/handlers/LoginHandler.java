// Stand-in for IAS's login callbacks (LoginPopupScreen implements them).
package ru.vidtu.ias.auth.handlers;

import net.minecraft.class_320;

public interface LoginHandler {
    boolean cancelled();

    void success(class_320 session);

    void error(Throwable error);
}
