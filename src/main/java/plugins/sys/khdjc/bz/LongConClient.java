package plugins.sys.khdjc.bz;

import android.util.Log;

import com.jalvilio.sys.SsionApplication;
import com.jalvilio.sys.UserInfo;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 与监控服务器的长连接：连接后发送终端编号和用户，之后定时发送心跳；断开后等待再重连
 */
public class LongConClient extends Thread {
	private static final long HEARTBEAT_INTERVAL = 10 * 1000;// 心跳间隔
	private static final long RECONNECT_INTERVAL = 10 * 1000;// 重连间隔
	private String ip;
	private Integer port;

	public LongConClient(String ip, Integer port) {
		this.ip = ip;
		this.port = port;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (true) {
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(ip, port), 10 * 1000);
				PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
				writer.println("MTId=" + MTInfoUtil.getMtid(SsionApplication.getInstance()) + "&userId=" + UserInfo.getUserid());
				// 写入出错说明连接已断开
				while (!writer.checkError()) {
					Thread.sleep(HEARTBEAT_INTERVAL);
					writer.println("heartbeat");
				}
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				Log.w("LongConClient", e.toString());
			} finally {
				try {
					socket.close();
				} catch (Exception e) {
				}
			}
			try {
				Thread.sleep(RECONNECT_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
