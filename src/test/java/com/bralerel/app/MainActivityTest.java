/*
 * Drives MainActivity under Robolectric through its start-up state, the list download and the
 * block and unblock actions. An HTTPS server on port 443, shared by the whole class, serves the
 * host lists from stubs, and each test starts with the su command log deleted. Helpers launch the
 * activity with or without root build tags and poll the main looper until an asynchronous result
 * appears. Other helpers read the views, the downloaded file and the logged su commands for the
 * assertions.
 */
package com.bralerel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.sun.net.httpserver.SimpleFileServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Directory holding the hostsN.txt lists; the server publishes its parent, so the lists are
	 * reached under a hosts path.
	 */
	static final Path LISTS = Path.of("stubs/hostlists/hosts").toAbsolutePath();
	/**
	 * Read by suCalls as one su command per line; assertSuRuns expects exactly three lines for
	 * each action.
	 */
	static final Path SU_LOG = Path.of("target/su-commands.txt");
	/**
	 * RW and RO must enclose every change to the system hosts file, in that order.
	 */
	static final String RW = "mount -o rw,remount -t yaffs2 /dev/block/mtdblock3 /system";
	static final String RO = "mount -o ro,remount -t yaffs2 /dev/block/mtdblock3 /system";
	static HttpsServer listSite;

	@BeforeClass
	public static void serveLists() throws Exception {
		// The same password opens the PKCS12 store and unlocks its private key.
		char[] password = "hostlists".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(Files.newInputStream(Path.of("stubs/hostlists.p12")), password);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		// Null trust managers and a null random source make the JDK use its defaults; only the
		// server key is needed here.
		tls.init(keyManagers.getKeyManagers(), null, null);
		tls.createSSLEngine(); // readies the JDK's TLS before Robolectric puts Conscrypt first
		// A backlog of 0 lets the system choose its default queue length.
		listSite = HttpsServer.create(new InetSocketAddress(443), 0);
		listSite.setHttpsConfigurator(new HttpsConfigurator(tls));
		listSite.setExecutor(Executors.newCachedThreadPool()); // the app's bare connect() holds a thread
		// Publishes the parent of LISTS, so the hosts directory and its files are served by path.
		listSite.createContext("/", SimpleFileServer.createFileHandler(LISTS.getParent()));
		listSite.start();
	}

	@AfterClass
	public static void stopLists() {
		// A delay of 0 closes the server at once after all tests have run.
		listSite.stop(0);
	}

	@Before
	public void clearSuLog() throws Exception {
		// Removes the previous test's log so suCalls starts empty and the three-line count in
		// assertSuRuns is not thrown off.
		Files.deleteIfExists(SU_LOG);
	}

	static MainActivity launch(boolean rooted) {
		// The test-keys tag makes the activity report a rooted phone; with false the tags stay as
		// the runner sets them.
		if (rooted) ShadowBuild.setTags("test-keys");
		return Robolectric.setupActivity(MainActivity.class);
	}

	static Path downloaded() {
		// The hosts file in the app's files directory, where a picked list is saved and which
		// block copies from.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "hosts").toPath();
	}

	/**
	 * Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each round so
	 * results posted from background threads reach the UI; the final assert fails the test if done
	 * never became true.
	 */
	static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static List<String> suCalls() {
		try {
			return Files.readAllLines(SU_LOG);
		} catch (IOException e) {
			// A missing log, as after clearSuLog, reads as no su calls.
			return Collections.emptyList();
		}
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean checked(MainActivity activity, int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	@Test
	public void rootedPhoneShowsHostsFileRootAndDownloadLink() {
		MainActivity activity = launch(true);
		assertEquals("Hosts File found: /etc/hosts", text(activity, R.id.txt_hosts_file));
		assertTrue(checked(activity, R.id.c_box_hostfile));
		assertTrue(checked(activity, R.id.c_box_root));
		assertEquals("Download file", text(activity, R.id.txt_file_download));
		assertFalse(checked(activity, R.id.c_box_download));
		assertTrue(activity.findViewById(R.id.btn_unblock_ad).isEnabled());
	}

	@Test
	public void phoneNotRootedLeavesRootBoxClearAndUnblockDisabled() {
		MainActivity activity = launch(false);
		assertFalse(checked(activity, R.id.c_box_root));
		assertFalse(activity.findViewById(R.id.btn_unblock_ad).isEnabled());
		String[] lookup = ShellCommand.check_su_binary.commandArgs;
		// check_su_binary is static and shared, so it is swapped for a which with an empty PATH
		// and restored in finally for later tests.
		ShellCommand.check_su_binary.commandArgs = new String[] {"env", "PATH=/nonexistent", "/usr/bin/which", "su"};
		try {
			assertFalse("a which that finds no su", checked(launch(false), R.id.c_box_root));
		} finally {
			ShellCommand.check_su_binary.commandArgs = lookup;
		}
	}

	@Test
	public void downloadedListIsOfferedForUpdate() throws Exception {
		// Written before launch so the activity finds the file at start-up.
		Files.write(downloaded(), "127.0.0.1 localhost\n".getBytes());
		MainActivity activity = launch(true);
		assertEquals("Update file", text(activity, R.id.txt_file_download));
		assertTrue(checked(activity, R.id.c_box_download));
		assertTrue(activity.hostsFileDownloaded);
	}

	static void pick(MainActivity activity, int list) throws Exception {
		// Clearing the flag first makes await wait for this download rather than one that already
		// finished.
		activity.hostsFileDownloaded = false;
		activity.findViewById(R.id.txt_file_download).performClick();
		assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
		// The item position selects the list: position 1 must yield a byte-for-byte copy of
		// hosts1.txt.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, list, list);
		await(() -> activity.hostsFileDownloaded);
		assertEquals("Download file hosts: 100%", text(activity, R.id.txt_file_status));
		assertArrayEquals(Files.readAllBytes(LISTS.resolve("hosts" + list + ".txt")), Files.readAllBytes(downloaded()));
	}

	@Test
	public void pickedListIsDownloadedIntoFilesHosts() throws Exception {
		// The second pick also checks that a new download replaces the file left by the first.
		pick(launch(true), 1);
		pick(launch(true), 2);
	}

	@Test
	public void blockWithoutListAsksForIt() throws Exception {
		launch(true).findViewById(R.id.btn_block_ad).performClick();
		assertEquals("File hosts not found", ShadowToast.getTextOfLatestToast());
		// Without a list the activity must not run any su command.
		assertTrue(suCalls().isEmpty());
	}

	static void assertSuRuns(int button, String command, String toast) throws Exception {
		Files.write(downloaded(), "127.0.0.1 localhost\n".getBytes());
		MainActivity activity = launch(true);
		activity.findViewById(button).performClick();
		// Waits for the third logged line, the closing read-only remount.
		await(() -> suCalls().size() == 3);
		assertEquals(Arrays.asList(RW, command, RO), suCalls());
		assertEquals(command, text(activity, R.id.txt_command));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_command).getVisibility());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blockCopiesListOverSystemHosts() throws Exception {
		assertSuRuns(R.id.btn_block_ad, "cp /data/data/com.bralerel.app/files/hosts /system/etc/hosts", "AD Blocked");
	}

	@Test
	public void unblockWritesLocalhostBack() throws Exception {
		assertSuRuns(R.id.btn_unblock_ad, "echo 127.0.0.1 localhost > /etc/hosts", "AD UnBlocked");
	}
}
