// Stand-in for IAS's account screen: the saved accounts, each logging in when pressed, and Done.
package ru.vidtu.ias.screen;

import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import ru.vidtu.ias.IAS;
import ru.vidtu.ias.account.Account;
import ru.vidtu.ias.config.IASStorage;

public final class AccountScreen extends class_437 {
    private final class_437 parent;

    public AccountScreen(class_437 parent) {
        super(class_2561.method_43470("Accounts"));
        this.parent = parent;
    }

    @Override protected void method_25426() {
        int y = 34;
        for (Account account : IASStorage.ACCOUNTS) {
            // Each account is a plain button that logs in when pressed; IAS itself lists accounts
            // in a selectable list with separate buttons.
            class_4185 row = method_37063(class_4185.method_46430(class_2561.method_43470(account.name()), pressed -> {
                LoginPopupScreen popup = new LoginPopupScreen(this);
                field_22787.method_1507(popup);
                IAS.executor().execute(() -> account.login(popup, null));
            }).method_46434(field_22789 / 2 - 100, y, 200, 20).method_46431());
            row.field_22763 = account.canLogin();
            y += 24;
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), pressed -> method_25419())
                .method_46434(field_22789 / 2 - 100, field_22790 - 30, 200, 20).method_46431());
    }

    @Override public void method_25419() { field_22787.method_1507(parent); }
}
