/*
 * Robolectric tests of the utils helpers. createDir returns true only when it makes a new
 * directory, nested paths included, and false for an existing directory or a path that is a file.
 * getDnsServers joins the active network's DNS addresses with commas in their order, giving an
 * empty string when that network has no link properties.
 */
package tv.pelbevex.ottlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class utilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void createsDirOnlyWhenNew() throws Exception {
		String dir = tmp.getRoot() + "/a/b";
		assertTrue(utils.createDir(dir));
		assertTrue(new File(dir).isDirectory());
		assertFalse(utils.createDir(dir));
		assertFalse(utils.createDir(tmp.newFile("f").getPath()));
	}

	@Test
	public void listsDnsServersOfActiveNetwork() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		LinkProperties lp = new LinkProperties();
		lp.setDnsServers(Arrays.asList(InetAddress.getByName("10.0.0.1"), InetAddress.getByName("10.0.0.2")));
		// Attaches the two DNS addresses to the active network through its shadow.
		shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
		assertEquals("10.0.0.1,10.0.0.2", utils.getDnsServers(context));

		// With no link properties the result is an empty string.
		shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), null);
		assertEquals("", utils.getDnsServers(context));
	}
}
