/**
 * 页面与原生插件的桥。页面用 WebPlugin.call 调用插件（经 _JavaWebPlugin.call），
 * 原生端通过 callback、onlyCall、removeId、trigger、pushMsg 回到页面。
 */
var WebPlugin = {
	seq: 0,
	callbacks: {},
	events: {},

	/** 调用插件：plugin 插件名，action 行为，args 参数数组，返回回调序号 */
	call: function (plugin, action, args, success, error) {
		var id = 'cb' + (++WebPlugin.seq);
		WebPlugin.callbacks[id] = { success: success, error: error };
		_JavaWebPlugin.call(plugin, action, JSON.stringify(args || []), id);
		return id;
	},

	/** 插件执行结束：method 为 success 或 error，回调后移除序号 */
	callback: function (method, id, args) {
		var cb = WebPlugin.callbacks[id];
		delete WebPlugin.callbacks[id];
		if (cb && cb[method]) {
			cb[method](args);
		}
	},

	/** 插件多次回调，保留序号 */
	onlyCall: function (id, args) {
		var cb = WebPlugin.callbacks[id];
		if (cb && cb.success) {
			cb.success(args);
		}
	},

	/** 回调结束 */
	removeId: function (id) {
		delete WebPlugin.callbacks[id];
	},

	/** 监听原生端事件：keyBack、resume、online、offline、pushMsg */
	on: function (name, fn) {
		(WebPlugin.events[name] = WebPlugin.events[name] || []).push(fn);
	},

	trigger: function (name, args) {
		var fns = WebPlugin.events[name] || [];
		for (var i = 0; i < fns.length; i++) {
			fns[i](args);
		}
	},

	/** 收到推送消息 */
	pushMsg: function (state) {
		WebPlugin.trigger('pushMsg', state);
	}
};
