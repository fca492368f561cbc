/*
 * Builds the vertical tab rail for the menu screen: one rounded control per page plus a close
 * button, each drawn with an eased hover fade and an icon. controls() returns the list for the
 * caller to add; choose receives the page id, and the tab whose id equals page is painted white.
 */
package com.dalvadex.startermod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_7919;

@Environment(EnvType.CLIENT)
final class MenuTabs {
	static List<ThatAiScreen.Control> controls(int x, int y, int height, int page, IntConsumer choose, Runnable close) {
		List<ThatAiScreen.Control> controls = new ArrayList<>();
		// pages maps rail position to page id and names shares its index, so the fourth tab, Mods,
		// selects page 5.
		int[] pages = {0, 1, 2, 5, 6, 3, 4, 7};
		String[] names = {"Home", "Chat", "Saved chats", "Mods", "Friends", "Accounts & connection", "Settings",
				"Customize"};
		for (int item = 0; item < pages.length; item++) {
			int id = pages[item], icon = item;
			// Rows share the height left after 52 pixels of margin across eight tabs, capped at
			// 52; with height 300, step is 31 and each button is 29 tall.
			int step = Math.min(52, (height - 52) / 8);
			ThatAiScreen.Control control = new ThatAiScreen.Control(x + 5, y + 9 + item * step, 30, Math.min(29, step - 2),
					() -> names[icon], () -> choose.accept(id)) {
				float hover;
				long time = System.nanoTime();

				@Override
				protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
					long now = System.nanoTime();
					// Eases hover toward 1 while method_25367() is true and toward 0 otherwise, by
					// the fraction of 130 ms elapsed since the last frame, capped at 1 so a long
					// pause snaps fully.
					hover += ((method_25367() ? 1 : 0) - hover) * Math.min(1F, (now - time) / 130e6F);
					time = now;
					boolean active = id == page;
					Ui.rounded(context, method_46426(), method_46427(), 30, method_25364(), 10,
							active ? Ui.WHITE : Ui.blend(0xFF080808, 0xFF292929, hover));
					// Rail positions 5, 6 and 7 draw icons 9, 5 and 10; the others use their own
					// position.
					drawIcon(context, icon == 5 ? 9 : icon == 6 ? 5 : icon == 7 ? 10 : icon, method_46426() + 8,
							method_46427() + (method_25364() - 14) / 2, active ? 0xFF111111 : Ui.WHITE);
				}
			};
			control.method_47400(class_7919.method_47407(Ui.ui(names[item])));
			controls.add(control);
		}
		ThatAiScreen.Control closeButton = new ThatAiScreen.Control(x + 5, y + height - 37, 30, 28, () -> "×", close);
		closeButton.ghost = true;
		closeButton.method_47400(class_7919.method_47407(Ui.ui("Close")));
		controls.add(closeButton);
		return controls;
	}

	static void drawIcon(class_332 context, int icon, int x, int y, int color) {
		// Icon 7 is drawn from a rounded outline and three filled rectangles instead of a texture;
		// other icons load nav_N.png with N clamped to 0 through 10.
		if (icon == 7) {
			Ui.box(context, x, y, 14, 14, 4, 0, color);
			context.method_25294(x + 3, y + 3, x + 6, y + 6, color);
			context.method_25294(x + 8, y + 3, x + 11, y + 6, color);
			context.method_25294(x + 3, y + 8, x + 11, y + 11, color);
			return;
		}
		class_2960 texture = class_2960.method_60655("startermod",
				"textures/gui/nav_" + Math.max(0, Math.min(10, icon)) + ".png");
		context.method_25293(class_10799.field_56883, texture, x, y, 0, 0, 14, 14, 112, 112, 112, 112, color);
	}
}
