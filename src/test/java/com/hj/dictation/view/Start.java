/*
 * Prints the title, then each program row as "title | info" once the programs page has rows; it
 * asserts nothing.
 */
package com.hj.dictation.view;

import android.widget.ListView;
import android.widget.TextView;

import com.hj.dictation_toefl.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README), not part of the test run: launches MainActivity against the
 * stub server, waits for the programs page and prints its rows.
 */
public class Start extends AppCase {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView programs = activity.pages[MainActivity.PAGE_PRO];
		// Without the wait the loop could run on an empty page and print no rows.
		waitFor(() -> programs.getCount() > 0);
		System.out.println(activity.getTitle());
		for (int i = 0; i < programs.getCount(); i++) {
			android.view.View row = programs.getAdapter().getView(i, null, programs);
			System.out.println(((TextView) row.findViewById(R.id.title)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.info)).getText());
		}
	}
}
