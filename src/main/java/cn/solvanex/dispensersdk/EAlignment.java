package cn.solvanex.dispensersdk;

//文本对起事件
public enum EAlignment {

	/**
	 * Only alLeft, alCenter and alRight are defined.
	 */
	alLeft,//左对起
	alCenter,//居中
	alRight,//右对起	
}
