/*
 * Robolectric tests drive MainActivity end to end against a PortalServer on localhost, with
 * FakeAndroidKeyStore installed as the AndroidKeyStore provider. Tests build activities through
 * start(), fill in the form and click through login(), and wait for background results with
 * waitFor, which runs main-looper tasks between short sleeps. Setup and teardown pair up:
 * startPortal adds the provider and starts a server, and stopPortal removes the provider and stops
 * whichever server portal holds at the end. Tests that restart the server replace portal, so the
 * latest one is the one stopped.
 */
package com.qualetia.portallogin.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.qualetia.portallogin.R;
import com.qualetia.portallogin.fragment.BroadFragment;
import com.qualetia.portallogin.fragment.HomeFragment;
import com.qualetia.portallogin.service.DownloadService;
import com.qualetia.portallogin.util.FileUtils;
import com.qualetia.portallogin.widget.QualeTiaFragmentTabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Gives noUpdateDialogForSameOrUnreadableVersion fresh folders for its own AppVersion.xml
     * files, and JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private PortalServer portal;

    @Before
    public void startPortal() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The provider is added before any activity starts, so any lookup of the AndroidKeyStore
        // provider finds the fake.
        Security.addProvider(new FakeAndroidKeyStore());
        // The relative path resolves against the working directory, so the tests must run from the
        // project root.
        portal = startPortal(Paths.get("stubs/update"));
    }

    @After
    public void stopPortal() {
        // Removal is by name. Without it, the next test's addProvider would return -1 and change
        // nothing, because a provider with that name would still be installed.
        Security.removeProvider("AndroidKeyStore");
        portal.stop();
    }

    private PortalServer startPortal(Path updateDir) throws Exception {
        // The server listens on the port of the check URL resource, so the app reaches it without
        // further setup. A URL without an explicit port gives -1 here.
        int port = Uri.parse(app.getString(R.string.portal_check_url)).getPort();
        // loginGoodAccountThenOnline needs this file to accept student with password 123456.
        PortalServer server = new PortalServer(port, Paths.get("stubs/accounts.properties"), updateDir);
        server.start();
        return server;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 rounds of 10 ms, about 5 seconds plus task time. Each round runs pending
        // main-looper tasks so that results posted from background threads get delivered, and the
        // final assertTrue fails the test on timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static MainActivity start() {
        // setup() runs create, start, resume and visible, so the form is laid out and ready for
        // clicks.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static EditText field(MainActivity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /** Types the account, clicks login_btn_logon and returns what the result field shows then. */
    private static String login(MainActivity activity, String user, String password) throws InterruptedException {
        EditText result = field(activity, R.id.login_edit_mark);
        // The field is cleared first so that waitFor sees the new reply and not the previous one;
        // the wait ends at the first non-empty text.
        result.setText("");
        field(activity, R.id.login_edit_username).setText(user);
        field(activity, R.id.login_edit_passwd).setText(password);
        activity.findViewById(R.id.login_btn_logon).performClick();
        waitFor(() -> result.length() > 0);
        return result.getText().toString();
    }

    @Test
    public void startShowsFormTabsAndClearsUnrememberedAccount() {
        // Mode 0 is MODE_PRIVATE. With isChecked false, the saved name must be cleared instead of
        // restored, which only works if the file name and keys match what MainActivity reads.
        app.getSharedPreferences(app.getPackageName() + "_user", 0).edit()
                .putString("username", "student").putBoolean("isChecked", false).commit();
        MainActivity activity = start();

        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("", field(activity, R.id.login_edit_username).getText().toString());
        assertFalse(((CheckBox) activity.findViewById(R.id.login_checkbox_remember)).isChecked());
        // No Wifi is set up in this test, so the result field already holds the no-Wifi text after
        // start.
        assertEquals("当前Wifi没有连接！", field(activity, R.id.login_edit_mark).getText().toString());
        // Robolectric's TabHost keeps the tab specs instead of filling the TabWidget.
        ShadowTabHost tabHost = shadowOf((TabHost) activity.findViewById(android.R.id.tabhost));
        // The titles are indexed by MainTab.getIndex(), so their order must follow each tab's
        // index.
        String[] titles = {"登录", "诊断", "测速", "更多"};
        for (MainTab tab : MainTab.values()) {
            TextView indicator = (TextView) shadowOf(tabHost.getSpecByTag(tab.name())).getIndicatorAsView();
            assertEquals(titles[tab.getIndex()], indicator.getText().toString());
            // Index 1 of getCompoundDrawables is the top drawable, so each tab's icon sits above
            // its title.
            assertTrue(indicator.getCompoundDrawables()[1] instanceof BitmapDrawable);
        }
    }

    @Test
    public void choosingTabShowsItsFragmentUnlessNoTabChangedTag() {
        MainActivity activity = start();
        QualeTiaFragmentTabHost tabHost = (QualeTiaFragmentTabHost) activity.findViewById(android.R.id.tabhost);
        assertTrue(currentFragment(activity) instanceof HomeFragment);

        // TICKET is the tag whose tab shows BroadFragment.
        tabHost.setCurrentTabByTag("TICKET");
        assertTrue(currentFragment(activity) instanceof BroadFragment);

        // ME is marked as a tag that must not become current, so choosing it leaves TICKET
        // selected and its fragment in place.
        tabHost.setNoTabChangedTag("ME");
        tabHost.setCurrentTabByTag("ME");
        assertEquals("TICKET", tabHost.getCurrentTabTag());
        assertTrue(currentFragment(activity) instanceof BroadFragment);
    }

    private static Fragment currentFragment(MainActivity activity) {
        // Fragment transactions run later on the main looper, so the looper is idled before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    @Test
    public void loginGoodAccountThenOnline() throws Exception {
        MainActivity activity = start();
        // The first login follows the portal redirect and gets the server's success text. The
        // server then remembers the caller's address, so the second attempt finds the caller
        // already online.
        assertEquals("帐号 student 登录成功", login(activity, "student", "123456"));
        assertEquals("Wifi已经处于正常上网状态！", login(activity, "student", "123456"));
    }

    @Test
    public void loginRefusalLineFaultAndWifiDetails() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("campus");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // Reports an active, connected Wifi network. Together with the SSID set above, the refusal
        // text is expected to include "campus".
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity activity = start();

        String refused = login(activity, "student", "wrong");
        // refused is passed as the assertion message, so a failure shows the actual text.
        assertTrue(refused, refused.startsWith("帐号 student 密码错误") && refused.contains("campus"));

        // With the server stopped, the check request cannot connect at all, and the app must
        // report the line fault text.
        portal.stop();
        assertTrue(login(activity, "student", "123456").startsWith("网络无法上网，请检查线路！"));
    }

    @Test
    public void inputChecksStopLogin() {
        MainActivity activity = start();
        field(activity, R.id.login_edit_passwd).setText("123456");
        // performClick runs synchronously, so the toast already exists when it is read.
        activity.findViewById(R.id.login_btn_logon).performClick();
        assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());
        // Besides the toast, focus must move to the empty field.
        assertTrue(field(activity, R.id.login_edit_username).hasFocus());

        field(activity, R.id.login_edit_username).setText("student");
        field(activity, R.id.login_edit_passwd).setText("");
        activity.findViewById(R.id.login_btn_logon).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(field(activity, R.id.login_edit_passwd).hasFocus());

        // With the default network inactive, the click must stop at the toast, and assertNull
        // checks that no dialog was opened.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        field(activity, R.id.login_edit_passwd).setText("123456");
        activity.findViewById(R.id.login_btn_logon).performClick();
        assertEquals("当前没有可用的网络连接", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rememberedAccountIsRestoredOnlyWhenTicked() throws Exception {
        MainActivity activity = start();
        ((CheckBox) activity.findViewById(R.id.login_checkbox_remember)).setChecked(true);
        login(activity, "student", "123456");
        // The password must come back in the next activity without ever appearing as plain text in
        // these preferences.
        assertFalse(app.getSharedPreferences(app.getPackageName() + "_user", 0).getAll().toString()
                .contains("123456"));
        MainActivity next = start();
        assertEquals("student", field(next, R.id.login_edit_username).getText().toString());
        assertEquals("123456", field(next, R.id.login_edit_passwd).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.login_checkbox_remember)).isChecked());

        ((CheckBox) next.findViewById(R.id.login_checkbox_remember)).setChecked(false);
        // Logging in with the box unticked drops the saved account, so a fresh activity starts
        // with an empty name.
        login(next, "teacher", "qualetia");
        assertEquals("", field(start(), R.id.login_edit_username).getText().toString());
    }

    @Test
    public void updateDialogDownloadsAndInstalls() throws Exception {
        start();
        // Runs any main-looper tasks scheduled within the next second before the wait for the
        // dialog starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1.1: 登录更快，记住帐号更稳。",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The host's part: Android creates the service, binds it and hands it the start intent.
        DownloadService service = Robolectric.setupService(DownloadService.class);
        // Robolectric binds nothing by itself: this maps the service's component to its
        // DownloadBinder, so a bindService call from the app receives that binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click only posts work, so main-looper tasks run one at a time until a startService
        // call is recorded.
        while (shadowOf(app).peekNextStartedService() == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Delivers the recorded start intent by hand, which gives the service its download_url and
        // title fields.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // The downloaded file is expected in FileUtils.DOWNLOAD_DIR, named with the title plus
        // .apk.
        File apk = new File(FileUtils.DOWNLOAD_DIR, "PortalLogin-1.1.apk");
        // The download thread calls startActivity last, so the appearance of its intent means the
        // file has been written.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        // The saved file must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/update/PortalLogin-1.1.apk")),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void noUpdateDialogForSameOrUnreadableVersion() throws Exception {
        // Runs once with version code 1 and once with a non-numeric code, and neither may open a
        // dialog.
        for (String versionCode : new String[]{"1", "one"}) {
            // The port is fixed, so the running server is stopped before a new one serves this
            // folder.
            portal.stop();
            Path dir = folder.newFolder().toPath();
            // A minimal AppVersion.xml with only versionCode and updateLog, and no versionName or
            // downloadUrl.
            Files.write(dir.resolve("AppVersion.xml"), ("<appVersion><update><android><versionCode>" + versionCode
                    + "</versionCode><updateLog>log</updateLog></android></update></appVersion>").getBytes());
            portal = startPortal(dir);
            start();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The wait is a fixed 200 rounds of 10 ms, about 2 seconds, instead of waitFor,
            // because the expected outcome is that nothing appears.
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNull(ShadowDialog.getLatestDialog());
        }
    }
}
