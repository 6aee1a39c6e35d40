package org.daltanix.network;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.swing.JOptionPane;

import org.daltanix.main.DaltaNix;

/**
 * 启动Client
 */
public class StartClient extends Thread {

	@Override
	public void run() {
		try {
			// A cancelled or empty input ends this thread without connecting.
			String ip = JOptionPane.showInputDialog("输入要连接的IP地址", "127.0.0.1");
			if(ip == null || ip.isEmpty()) return;
			// This port must match the one StartServer listens on.
			Socket socket = new Socket(ip, 19675);
			NetManager.getNetManager().setClient(socket);
			return;
		} catch (UnknownHostException e) {
			JOptionPane.showMessageDialog(DaltaNix.tlx, "IP地址错误", "无法创建连接", JOptionPane.ERROR_MESSAGE);
			return;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(DaltaNix.tlx, "网络连接错误", "无法创建连接", JOptionPane.ERROR_MESSAGE);
			return;
		}
	}

}
