package tv.amm.app.data.entity

import java.util.ArrayList

//id	string	唯一id
//		nickname	string	节目
//		title	string	标题
//		langKey	string	标题key
//		code	string	分类code
//		icon	string	默认图标
//		playerType	string	播放类型
//		showStyle	string	展示样式
//		styleType	string	展示类型
//		morePages	string	更多跳转页面
//		themeCode	string	主题
//		paging	bool	是否分页
//		isHide	bool	是否隐藏
//		isShow	string	是否显示标题
//		state	string	状态
//		sorts	string	排序序号
//		firstField	string	第一位字段
//		addTime	string	添加时间
//		isDel	string	是否删除
//		list	节目列表
data class MakingUnionBean(
    var id: String?,
    var nickname: String?,
    var title: String?,
    var langKey: String?,
    var code: String?,
    var icon: String?,
    var playerType: String?,
    var showStyle: String?,
    var styleType: String?,
    var morePages: String?,
    var themeCode: String?,
    var paging: Boolean?,
    var isHide: Boolean?,
    var isShow: String?,
    var state: String?,
    var sorts: String?,
    var firstField: String?,
    var addTime: String?,
    var isDel: String?,
    var list: ArrayList<Player>?
)
