package com.melnetor.PocketYcpcs2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.melnetor.util.httptask.HttpTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;

/** The host's part, for the tests and the start: permissions, media store, WebView, main looper, server stand-in. */
public class Host {
	private static Process stub;
	public static File files;
	private static File data;

	/** a targetSdk 16 app holds the permissions its manifest asks for; the media store answers */
	public static void install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		Robolectric.setupContentProvider(Media.class, "media");
	}

	/** the screen's WebView that holds the page and its bridge, shown or still loading */
	public static WebView page(Activity activity) throws IllegalAccessException {
		for (Field field : activity.getClass().getDeclaredFields()) {
			if (field.getType() != WebView.class) continue;
			field.setAccessible(true);
			WebView view = (WebView) field.get(activity);
			if (view != null && shadowOf(view).getJavascriptInterface("Android") != null) return view;
		}
		return null;
	}

	/** the host's media store: a file's scan gives the file's own address, so a camera writes to it */
	public static class Media extends ContentProvider {
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	/** runs the main looper until the requests the app started have answered and their replies are handled */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!requestsRunning()) break;
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static boolean requestsRunning() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HttpTask && thread.isAlive()) return true;
		}
		// a request that just ended has posted its reply before its thread ended
		return !shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** the stand-in's data: newest version and account lines ("229999=YOUR_PASSWORD,13800000000") */
	public static void serve(String version, String... accounts) throws IOException {
		StringBuilder sb = new StringBuilder("version=" + version + "\n");
		for (String account : accounts) sb.append("account.").append(account).append("\n");
		Files.write(data.toPath(), sb.toString().getBytes("UTF-8"));
	}

	public static void startServer() throws Exception {
		data = File.createTempFile("ycpcs", ".properties");
		files = Files.createTempDirectory("ycpcs").toFile();
		serve("1.1.0", "229999=YOUR_PASSWORD,13800000000");
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/YcpcsServer.java",
				data.getPath(), files.getPath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("127.0.0.1", 8091)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
	}

	public static void stopServer() throws InterruptedException {
		stub.destroy();
		stub.waitFor();
	}
}
