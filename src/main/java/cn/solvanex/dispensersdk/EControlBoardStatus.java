package cn.solvanex.dispensersdk;

//控制板状态
public enum EControlBoardStatus {
	/**
	 * Passed to onStatusChange when a board's link state is reported.
	 */
	cbsOnline,//在线
	cbsOffline,//离线
	cbsUnknown,//未知
}
