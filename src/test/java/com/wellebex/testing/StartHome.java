/*
 * Runs as a program. main hands its own run test to JUnit, so the base class's @Before starts the
 * HospitalServer and its @After stops it. run starts the home screen, lets its first requests
 * settle, then prints every shown, non-empty text in the view tree, depth first. main prints each
 * failure's trace and exits with 0 when the run passed and 1 otherwise.
 */
package com.wellebex.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.hospitalcloudclient.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;

/**
 * README's start command: starts the server stand-in, runs the home screen under Robolectric
 * against it and prints the texts it shows. A launcher, not a test.
 */
public class StartHome extends ServerTestCase {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartHome.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		System.out.println("Home screen against the server stand-in at localhost:" + server.getPort());
		print(a.getWindow().getDecorView());
	}

	private static void print(View v) {
		// Only shown, non-empty text views print. The walk still enters hidden groups, but their
		// children fail isShown and print nothing.
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
