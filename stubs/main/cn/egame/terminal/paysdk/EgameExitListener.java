// Stand-in for the billing SDK's exit callback (not in this project).
package cn.egame.terminal.paysdk;

public interface EgameExitListener {
	void exit();

	void cancel();
}
