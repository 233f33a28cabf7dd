// Stand-in for the C++ game (not in this project): launches AppActivity under Robolectric, makes the game's
// calls read one a line from the file -Dcalls names, and prints what comes back; the game's server stand-in runs beside.
package game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import com.cynovio.golddigger.AppActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Play {
	public static final List<String> out = new ArrayList<>();
	public ActivityController<AppActivity> app;
	private int logs, dialogs;

	@Test
	public void play() throws Exception {
		if (!"off".equals(System.getProperty("server"))) {
			GameServer.main(System.getProperty("codes", "").split(" +"));
		}
		Play game = launch(System.getProperty("sim"));
		if ("off".equals(System.getProperty("network"))) {
			game.offline();
		}
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (!line.isBlank()) {
				game.call(line.trim());
			}
		}
		game.app.pause();
		game.report();
	}

	private static void print(String line) {
		out.add(line);
		System.out.println(line);
	}

	/** Installs and starts the app as a device would: manifest permissions granted, the SIM's subscriber id set. */
	public static Play launch(String subscriberId) throws Exception {
		out.clear();
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(application.getPackageManager().getPackageInfo(
				application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(subscriberId);
		Play game = new Play();
		game.logs = ShadowLog.getLogs().size();
		game.dialogs = ShadowDialog.getShownDialogs().size();
		game.app = Robolectric.buildActivity(AppActivity.class).create().start().resume();
		print("launched " + game.app.get().getLocalClassName());
		game.report();
		return game;
	}

	public void offline() {
		shadowOf((ConnectivityManager) app.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	public void call(String line) throws Exception {
		print("> " + line);
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		String[] word = line.split(" +");
		if (word[0].equals("type")) {
			((TextView) shadowOf(showing()).getView()).setText(line.substring(5));
		} else if (word[0].equals("press")) {
			AlertDialog dialog = showing();
			for (int which = AlertDialog.BUTTON_NEUTRAL; which <= AlertDialog.BUTTON_POSITIVE; which++) {
				Button button = dialog.getButton(which);
				if (button != null && button.getText().toString().equals(line.substring(6))) {
					button.performClick();
					break;
				}
			}
		} else {
			Method method = Arrays.stream(AppActivity.class.getMethods())
					.filter(m -> m.getName().equals(word[0]) && Modifier.isStatic(m.getModifiers())
							&& m.getParameterCount() == word.length - 1)
					.findFirst().orElseThrow(() -> new IllegalArgumentException("no such call: " + line));
			Object[] args = new Object[word.length - 1];
			for (int i = 0; i < args.length; i++) {
				args[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(word[i + 1]) : word[i + 1];
			}
			method.invoke(null, args);
		}
		// let the main looper and the threads the call set working settle, within a bound
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end
				&& Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !before.contains(t) && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)));
		shadowOf(Looper.getMainLooper()).idle();
		report();
	}

	private static AlertDialog showing() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return (AlertDialog) shown.get(i);
			}
		}
		throw new IllegalStateException("no dialog is showing");
	}

	public void report() {
		List<ShadowLog.LogItem> log = ShadowLog.getLogs();
		for (; logs < log.size(); logs++) {
			if (log.get(logs).tag.matches("TCAgent|EgamePay|jniHelper")) {
				print(log.get(logs).tag + ": " + log.get(logs).msg);
			}
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; dialogs < shown.size(); dialogs++) {
			AlertDialog dialog = (AlertDialog) shown.get(dialogs);
			ShadowAlertDialog shadow = shadowOf(dialog);
			StringBuilder b = new StringBuilder("dialog: " + shadow.getTitle() + " | " + shadow.getMessage());
			for (int which = AlertDialog.BUTTON_POSITIVE; which >= AlertDialog.BUTTON_NEUTRAL; which--) {
				Button button = dialog.getButton(which);
				if (button != null && button.getVisibility() == Button.VISIBLE) {
					b.append(" [").append(button.getText()).append("]");
				}
			}
			print(b.toString());
		}
		for (Intent intent; (intent = shadowOf(app.get()).getNextStartedActivity()) != null;) {
			print("started " + intent.getAction() + " " + intent.getData());
		}
	}
}
