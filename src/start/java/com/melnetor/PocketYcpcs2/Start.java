/*
 * Runs the app as a scripted session under Robolectric. start opens Login, then for each step it
 * calls perform and settle, and calls print when the same screen stays on top. stack and
 * requestCodes are parallel lists, holding each screen's controller and the request code it was
 * opened with; open and closeFinished keep them in step. settle pumps the main looper and turns
 * intents started by the top screen into new controllers or log lines. It also removes finished
 * screens and hands their results to the screen below. report and print write out new toasts,
 * dialogs and each screen's visible views.
 */
package com.melnetor.PocketYcpcs2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: Robolectric plays the host. Launches Login with SysApp (from the manifest), runs
 * the main looper until the requests the app started have answered, follows each activity it
 * starts, and prints what each screen shows. A user's taps come from -Dsteps, comma separated:
 * item:N (grid item), click:ID, type:ID=TEXT, menu:ID, back, home (to the background and back),
 * ok, cancel (the latest dialog's buttons), page (the web page finishes loading),
 * js:METHOD(ARG;ARG) (the page calls the bridge), pref:KEY=VALUE (a preference of the app),
 * camera:FILE (the camera saves FILE as the photo last asked for and answers RESULT_OK).
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dsteps=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Back stack with the bottom screen first; steps act on the last entry.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Holds the request code each screen was opened with. A negative code means no result is
	 * delivered when that screen closes; the first screen uses -1.
	 */
	private final List<Integer> requestCodes = new ArrayList<>();
	/**
	 * Counts of toasts and dialogs already printed, so report prints each one once.
	 */
	private int toasts, dialogs;
	/**
	 * The latest image-capture intent seen, answered by a camera step; it stays null until one is
	 * started.
	 */
	private ShadowActivity.IntentForResult capture;

	@Test
	public void start() throws Exception {
		// Grants the permissions and registers the media provider before Login is built.
		Host.install();
		open(new Intent(app, Login.class), -1);
		settle();
		String steps = System.getProperty("steps", "");
		// An empty property means no steps, because splitting an empty string would give one empty
		// step.
		for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
			if (stack.isEmpty()) break;
			System.out.println("\n> " + step);
			Activity before = top();
			perform(step.trim(), before);
			settle();
			// open and closeFinished already print a screen that changed, so only an unchanged top
			// is printed here.
			if (!stack.isEmpty() && top() == before) print(before);
		}
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void perform(String step, Activity activity) throws Exception {
		// For steps without a colon, indexOf returns -1 and arg is the whole step; only the colon
		// steps use it.
		String arg = step.substring(step.indexOf(':') + 1);
		if (step.startsWith("item:")) {
			GridView grid = (GridView) find(activity, "gridview");
			// With a null view, the grid's item listener is called for position N with id 0.
			grid.performItemClick(null, Integer.parseInt(arg), 0);
		} else if (step.startsWith("click:")) {
			find(activity, arg).performClick();
		} else if (step.startsWith("type:")) {
			((EditText) find(activity, arg.split("=")[0])).setText(arg.substring(arg.indexOf('=') + 1));
		} else if (step.startsWith("menu:")) {
			// The menu item carries only the id looked up by name, and it goes straight to the
			// activity's handler.
			activity.onOptionsItemSelected(new RoboMenuItem(id(arg)));
		} else if (step.equals("back")) {
			// Down is sent before up, so handlers of either key event see the press.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (step.equals("home")) {
			ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
			// The top screen goes through a pause, stop, restart and resume cycle with no other
			// screen shown in between.
			controller.pause().stop().restart().resume();
		} else if (step.startsWith("pref:")) {
			// VALUE is everything after the first "=", so it may contain further "=" signs; commit
			// writes it synchronously.
			app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
					.putString(arg.split("=")[0], arg.substring(arg.indexOf('=') + 1)).commit();
		} else if (step.startsWith("camera:")) {
			// Copies the photo to the path the app put in EXTRA_OUTPUT, then delivers RESULT_OK to
			// the current screen.
			Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.copy(Paths.get(arg), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
			shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
		} else if (step.equals("ok") || step.equals("cancel")) {
			// Only the most recently shown dialog is pressed.
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			dialog.getButton(step.equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		} else if (step.equals("page")) {
			WebView view = Host.page(activity);
			// The client is told that the URL last loaded into the page view has finished.
			shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		} else if (step.startsWith("js:")) {
			Object bridge = shadowOf(Host.page(activity)).getJavascriptInterface("Android");
			String name = arg.substring(0, arg.indexOf('('));
			// split with -1 keeps trailing empty strings, so "f(a;)" gives the arguments "a" and
			// "". "f()" gives one empty string, which the match below counts as zero arguments.
			String[] args = arg.substring(arg.indexOf('(') + 1, arg.lastIndexOf(')')).split(";", -1);
			for (Method m : bridge.getClass().getMethods()) {
				// Every public bridge method with that name and argument count is invoked.
				if (m.getName().equals(name) && m.getParameterCount() == (args[0].isEmpty() ? 0 : args.length)) {
					Object[] values = new Object[m.getParameterCount()];
					for (int i = 0; i < values.length; i++) {
						// Boolean.valueOf gives true only for "true", ignoring case; parameters of
						// any other type receive the raw string.
						values[i] = m.getParameterTypes()[i] == boolean.class ? Boolean.valueOf(args[i]) : args[i];
					}
					m.invoke(bridge, values);
				}
			}
		}
	}

	private int id(String name) {
		// Looks up an id by its entry name in the app's package; an unknown name gives 0.
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private View find(Activity activity, String name) {
		// Searching from the decor view also finds views outside the content frame.
		return activity.getWindow().getDecorView().findViewById(id(name));
	}

	private void open(Intent intent, int requestCode) {
		// Follows Android's order: the old top pauses, the new screen is set up through resume,
		// and only then does the old top stop.
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
		System.out.println("\n== started " + intent.getComponent().getShortClassName()
				+ (intent.getExtras() != null ? " " + intent.getExtras() : ""));
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) loadClass(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		if (!stack.isEmpty()) stack.get(stack.size() - 1).stop();
		stack.add(controller);
		requestCodes.add(requestCode);
		print(controller.get());
	}

	private Class<?> loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** runs the main looper until the app's requests have answered and no screen changes any more */
	private void settle() throws InterruptedException {
		// A 15 second limit keeps a request that never answers from hanging the run.
		long end = System.currentTimeMillis() + 15000;
		Activity last = top();
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			report();
			// Once the stack is empty, last keeps the final screen, so intents it started are
			// still read.
			last = stack.isEmpty() ? last : top();
			ShadowActivity.IntentForResult next = shadowOf(last).getNextStartedActivityForResult();
			// Only components in the app's own package become new screens; anything else, such as
			// a browser or camera intent, is logged.
			if (next != null && next.intent.getComponent() != null
					&& next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
				open(next.intent, next.requestCode);
				// Loops again at once, so a chain of started screens is followed without sleeping.
				continue;
			} else if (next != null) {
				System.out.println("== intent " + next.intent.getAction() + " " + next.intent.getData());
				if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) capture = next;
				continue;
			}
			// Removing a screen can resume one that starts more work, so the loop repeats.
			if (closeFinished()) continue;
			// Stops when no HttpTask thread is alive and the main looper is idle.
			if (stack.isEmpty() || !Host.requestsRunning()) break;
			Thread.sleep(50);
		}
		if (stack.isEmpty()) System.out.println("\n== every screen is closed");
	}

	private boolean closeFinished() {
		boolean changed = false;
		// Walks from the top down, so removing an index leaves the lower indices valid.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (!activity.isFinishing()) continue;
			changed = true;
			// Worked out before removal; a finished screen below the top is torn down without
			// resuming anything.
			boolean wasTop = i == stack.size() - 1;
			ActivityController<? extends Activity> controller = stack.remove(i);
			int requestCode = requestCodes.remove(i);
			System.out.println("\n== finished " + activity.getClass().getSimpleName());
			if (wasTop && !stack.isEmpty()) {
				controller.pause();
				if (requestCode >= 0) {
					ShadowActivity child = shadowOf(activity);
					// The result is delivered before the screen below restarts and resumes,
					// matching Android's order of onActivityResult before onResume.
					shadowOf(top()).receiveResult(activity.getIntent(), child.getResultCode(), child.getResultIntent());
				}
				stack.get(stack.size() - 1).restart().resume();
				print(top());
			}
			// Every removed screen is stopped and destroyed; a screen that was on top is paused
			// first.
			controller.stop().destroy();
		}
		return changed;
	}

	private void report() {
		// shownToastCount counts all toasts, but only the latest text is printed, so two toasts
		// within one pass print one line.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// dialogs indexes the growing list of shown dialogs, so each dialog is reported once.
		for (; dialogs < shown.size(); dialogs++) {
			Dialog dialog = shown.get(dialogs);
			StringBuilder sb = new StringBuilder("== dialog");
			if (dialog instanceof AlertDialog) {
				sb.append(": ").append(shadowOf((AlertDialog) dialog).getTitle()).append(" | ")
						.append(shadowOf((AlertDialog) dialog).getMessage());
				for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
					View button = ((AlertDialog) dialog).getButton(which);
					// Only visible buttons are listed.
					if (button != null && button.getVisibility() == View.VISIBLE) {
						sb.append(" [").append(((TextView) button).getText()).append("]");
					}
				}
			} else {
				sb.append(" ").append(dialog.getClass().getSimpleName());
			}
			System.out.println(sb);
		}
	}

	private void print(Activity activity) {
		System.out.println("\n-- screen " + activity.getClass().getSimpleName() + ", title: " + activity.getTitle());
		texts(activity.getWindow().getDecorView(), "   ");
	}

	private void texts(View view, String indent) {
		// Views that are invisible or gone are skipped, along with everything under them.
		if (view.getVisibility() != View.VISIBLE) return;
		// Only ids whose top byte is 0x7f, the app's own resource package, are given a name.
		String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f
				? app.getResources().getResourceEntryName(view.getId()) + " " : "";
		if (view instanceof WebView) {
			System.out.println(indent + name + "WebView " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof CompoundButton) {
			System.out.println(indent + name + (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText());
		} else if (view instanceof TextView) {
			System.out.println(indent + name + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
		} else if (view instanceof ImageView) {
			System.out.println(indent + name + "ImageView");
		} else if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			System.out.println(indent + name + view.getClass().getSimpleName() + ", " + (adapter == null ? 0 : adapter.getCount()) + " items");
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// Each row is built with no recycled view and indented with its position.
				texts(adapter.getView(i, null, (ViewGroup) view), indent + "  " + i + ": ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
