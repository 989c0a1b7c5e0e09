/*
 * Application callbacks for SDK errors, a board's settings and changes to a board's online or
 * offline status.
 */
package cn.solvanex.dispensersdk;

import cn.solvanex.dispensersdk.model.protocol.DispenserSetModel;

public interface IMainControlBoardMsgListener {
	void onErrorStatus(int errorCode, String errorInfo);
	void onGetMainControlBoardSet(MainControlBoard mainControlBoard, DispenserSetModel setModel);
	void onStatusChange(MainControlBoard mainControlBoard, EControlBoardStatus status);
}
