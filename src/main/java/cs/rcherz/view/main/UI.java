/*
 * Static helper that finds a PagerTabStrip by id in the given controller and styles it with a full
 * underline, dark orange indicator, bordered background, black text and half-transparent
 * non-primary tabs.
 */
package cs.rcherz.view.main;

import android.graphics.Color;

import androidx.viewpager.widget.PagerTabStrip;

import cs.android.viewbase.CSViewController;
import cs.rcherz.R;

public class UI
	{
		public static void stylePagerTabStrip(final CSViewController vc, final int id)
			{
				final var strip = vc.<PagerTabStrip>findView(id);

				strip.setDrawFullUnderline(true);
				strip.setTabIndicatorColorResource(R.color.dark_orange);
				strip.setBackgroundResource(R.drawable.semi_white_background_with_border);
				strip.setTextColor(Color.BLACK);
				strip.setNonPrimaryAlpha(0.5f);
			}
	}
