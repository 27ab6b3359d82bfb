package tv.amm.app.data.event

//空事件内容
class EmptyEvent
