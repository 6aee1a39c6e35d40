/*
 * Tracks whether the program is idle, a server or a client through ID. startServer launches a
 * StartServer listener and sets ID_SERVER at once; each accepted socket gets a NetCommuticator
 * kept in commuticators. startClient launches StartClient, whose successful connection calls
 * setClient and only then sets ID_CLIENT. receive logs incoming lines via Protocol.decode and, on
 * a server, relays them to the other clients.
 */
package org.daltanix.network;

import java.net.Socket;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.daltanix.log.Logger;
import org.daltanix.main.DaltaNix;

/**
 * 网络数据在本类这儿进行。
 * 除了其下属类，其余地方不进行任何网络操作。
 */
public class NetManager {
	public static final int ID_EMPTY = 0;
	public static final int ID_SERVER = 9;
	public static final int ID_CLIENT = 1;
	private int ID = 0;
	private NetCommuticator client;
	private Vector<NetCommuticator> commuticators;
	
	private static final NetManager nm = new NetManager();
	public static NetManager getNetManager(){return nm;}
	private NetManager() {}
	
	public void addClient(Socket socket) {//新客户端连接
		NetCommuticator commuticator = new NetCommuticator(socket);
		commuticator.start();
		commuticators.add(commuticator);
		Logger.disp("有新客户端连接到本机。");
	}
	public void setClient(Socket socket) {//在本机新建一个客户端
		client = new NetCommuticator(socket);
		client.start();
		ID = ID_CLIENT;
		Logger.disp("您已经连接到了服务器。");
	}
	public void offLine(NetCommuticator c) {//脱离的有两种情况，一种是客户端，一种是服务器
		switch (ID) {
		case ID_CLIENT:
			client = null;
			ID = ID_EMPTY;
			Logger.disp("您与服务器断开了连接。");
			break;
		case ID_SERVER:
			commuticators.remove(c);
			Logger.disp("序列号为"+c.getSerial()+"的客户端离线。");
			break;
		}
	}
	/**
	 * Synchronized so lines arriving from several connection threads are decoded and relayed one
	 * at a time.
	 */
	public synchronized void receive(String in,int serial) {
		Protocol.decode(in);
		if(ID == ID_SERVER) {
			send(in,serial);
		}
	}
	public void send(String out,int serial) {//出去的有两种情况，服务器-》客户端，客户端-》服务器
		switch (ID) {
		case ID_CLIENT:
			client.addMessage(out);//传递给相应的网络死循环线程
			break;
		case ID_SERVER:
			// The originating client's serial is skipped; with clients A, B and C, a line received
			// from B is queued for A and C only.
			for(int i=0;i<commuticators.size();i++){
				if(commuticators.get(i).getSerial() != serial)
					commuticators.get(i).addMessage(out);
			}
			break;
		}
	}
	
	public void startServer() {
		if(ID == ID_CLIENT) {
			JOptionPane.showMessageDialog(DaltaNix.tlx,"本程序已经是客户端");
			return;
		}
		if(ID == ID_EMPTY) {
			commuticators = new Vector<>();
			StartServer server = new StartServer();
			server.start();
			ID = ID_SERVER;
			JOptionPane.showMessageDialog(DaltaNix.tlx,"本程序已作为主机运行");
		}
	}
	public void startClient() {
		if(ID == ID_SERVER) {
			JOptionPane.showMessageDialog(DaltaNix.tlx,"本程序已经是主机");
			return;
		}
		if(ID == ID_EMPTY) {
			StartClient client = new StartClient();
			client.start();
		}
	}
}
