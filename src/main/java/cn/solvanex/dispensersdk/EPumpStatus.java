package cn.solvanex.dispensersdk;

//枪状态（适合除加油枪外的其它枪使用，如密码枪等）
public enum EPumpStatus {
    idle,//待机状态
    authorized,//批准加油
    fueling,//正在加油
    endFuel,//加油结束,等待交易数据
    busy,//忙
    unKnown,//未知状态
}
