// Stand-in for the C++ game's side of jniHelper (not in this project): each native callback is logged, for the start and the tests to read.
package game;

import android.util.Log;

import com.cynovio.golddigger.jniHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(jniHelper.class)
public class ShadowJniHelper {
	private static void call(String name, Object... args) {
		StringBuilder b = new StringBuilder(name + "(");
		for (int i = 0; i < args.length; i++) {
			b.append(i > 0 ? ", " : "").append(args[i]);
		}
		Log.i("jniHelper", b + ")");
	}

	@Implementation
	protected static void SendVersionResource(String path) {
		call("SendVersionResource", path);
	}

	@Implementation
	protected static void SendInfoPur(String paycode) {
		call("SendInfoPur", paycode);
	}

	@Implementation
	protected static void SendInfoNotDoing() {
		call("SendInfoNotDoing");
	}

	@Implementation
	protected static void SendGameOut() {
		call("SendGameOut");
	}

	@Implementation
	protected static void BuyResultCode(int resultcode) {
		call("BuyResultCode", resultcode);
	}

	@Implementation
	protected static void SendNet(String reply) {
		call("SendNet", reply);
	}

	@Implementation
	protected static void SendVersion(int versioncode, String version) {
		call("SendVersion", versioncode, version);
	}
}
