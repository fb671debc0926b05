package com.sollemex.rtscanner.problems;

/**
 * Holds one problem row read in MyProblemsActivity.loadData; every field is filled from the JSON
 * key of the same name. id is parsed from a string, so a non-numeric value throws and ends
 * loading. An empty FB_ReplyDate is treated as "not answered".
 */
public class ProblemInfo
{
	public int id;
	public String Problem_ID;	//问题ID
	public String FB_Department;	//提出单位
	public String FB_User;	//提出人/提交人
	public String FB_SubDate;	//提出时间
	public String FB_CustomerName;	//客户名称
	public String FB_CustomerType;	//客户类型
	public String FB_DeviceType;	//设备型号
	public String FB_SoftVersion;	//软件版本
	public String FB_Province;	//省份
	public String FB_City;	//城市
	public String FB_ProblemInfo;	//问题描述
	public String FB_MapCode;	//地图编码
	public String FB_Coordinate;	//问题坐标
	public String FB_ProblemAppendix;	//问题附件
	public String FB_ProblemType;	//问题类型
	public String FB_ContactPerson;	//联系人
	public String FB_ContactPhone;	//联系电话
	public String FB_ProblemSeverity;	//问题严重程度
	public String FB_RequestProcessingTime;	//要求处理时间
	public String Analyse_CauseType;	//原因分类
	public String Analyse_ProblemType;	//问题类别
	public String Analyse_Preliminary;	//初步分析
	public String Analyse_Verify;	//验证结论
	public String Analyse_TreatmentMeasures;	//处理方式
	public String Analyse_FixedPosition;	//固定点
	public String Analyse_AppendixInfo;	//附加信息
	public String Analyse_InvolveVersion;	//涉及版本
	public String Analyse_ProblemOfGrade;	//问题严重程度
	public String Analyse_DutyDept;	//责任部门
	public String Analyse_InvolveArea;	//涉及地域
	public String Analyse_RequiredTime;	//要求解决时间
	public String Analyse_Person;	//联系人
	public String Analyse_Date;	//提出日期
	public String FB_ReplyDate;	//回复日期
	public String FB_SolveVersion;	//解决版本
	public String FB_ReplyContext;	//回复内容
	public String FB_ReplyState;	//问题状态
	public String FB_CloseState;	//问题关闭
	public String FB_RevisionState;	//问题有效
	public String FB_Mark;	//备注
	public String CurProvince;
	public String CurCity;
	public String CustomerLevel;	//客户级别
	
}
