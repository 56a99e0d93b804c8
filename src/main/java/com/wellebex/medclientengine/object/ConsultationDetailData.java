package com.wellebex.medclientengine.object;

/**
 * 咨询详情：PushService 的结果里与推送消息一起返回的咨询列表的元素（界面只用到它的类型）。
 */
public class ConsultationDetailData {
}
