package cn.solvanex.dispensersdk;

//枪状态
public enum ENozzleStatus{
	NozzleDown,//挂断
	NozzleUp,//摘枪
	NozzleUnknown,//未知
}
