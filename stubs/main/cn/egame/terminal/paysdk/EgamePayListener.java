// Stand-in for the billing SDK's pay callback (not in this project).
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {
	void paySuccess(Map<String, String> params);

	void payFailed(Map<String, String> params, int code);

	void payCancel(Map<String, String> params);
}
