package com.fennovel.app.entitys;

import java.io.Serializable;

public class FlowInfoModel implements Serializable{
	
	/**<p>当选择冲值包时将该包id返回回来，显示在后续的签名中</p>*/
	public int priority;
	/**<p>sim卡号</p>*/
	public String simNo;
	/**<p>过期时间</p>*/
	public String expiryDate;
	/**<p>是否可用</p>*/
	public int enabledFlag;
	/**<p>流量充值包名称</p>*/
	public String packageName;
	/**<p>流量过期时间</p>*/
	public String expiryDateStr = "";
	/**<p>流量包信息 id</p>*/
	public String id = "";
	/**<p>可用流量总数</p>>*/
	public int packageFlow = 0;
	/**流量包ID*/
	public String packageId  = "";
	/** 剩余可用流量 */
	public int packageRemFlow = 0;
	/**流量包 标题*/
	public String packageTitle = "";
	/** 流量包类型{1:永久,2:年,3:季,4:月,5:水果}*/
	public int packageType = 0;
	/**流量包状态 1：正常  0：过期*/
	public int status = 0;
	
	public String packageUseFlowStr = "";
	
	public String packageFlowStr = "";
}
