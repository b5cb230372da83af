package com.xiaomi.milink.udt.api;

import android.content.Context;

import com.xiaomi.milink.transmit.core.UDTTransmitManager;

public class TransmitManager {
	public static final String TAG = "TransmitManager";
	
	private final UDTTransmitManager mTransmitManager;
	private final UDTClient mSrcApp;
	private final UDTTransmitCallback mTransmitCallback;
	
	public interface OnTransmitListener {
		/**
		 * 发送完成时的回调
		 */
		public void onSendDone(UDTClient client);
		
		/**
		 * 接收数据时TCP回调
		 */
		public void onRecvDataByTCP(UDTClient client, byte[] data, int length);
		
		/**
		 * 接收数据时UDP回调
		 */
		public void onRecvDataByUDP(UDTClient client, byte[] data, int length);
		
		/**
		 * 接收数据完成时的回调
		 */
		public void onRecvDone(UDTClient client);
		
		/**
		 * 接收到TCP控制信令数据时的回调
		 */
		public void onRecvCtrlByTCP(UDTClient client, byte[] data, int length);
		
		/**
		 * 连接创建时的回调
		 */
		public void onConnectionCreated(UDTClient client, boolean isFlashMode);
		
		/**
		 * 连接销毁时的回调
		 */
		public void onConnectionRemoved(UDTClient client, boolean isFlashMode);
		
		/**
		 * 每次启动TransmitManager后调用的回调
		 */
		public void onTransmitManagerReady();
	}
	
	private final OnTransmitListener mTransmitListener;
	
	public TransmitManager(UDTClient self, Context context, OnTransmitListener listener) {
		mSrcApp = self;
		mTransmitListener = listener;
		mTransmitCallback = new UDTTransmitCallback(mTransmitListener);
		mTransmitManager = new UDTTransmitManager(mTransmitCallback);
	}
	
	/**
	 * 关闭数据传输管理
	 */
	public void closeTransmitManager() {
		mTransmitManager.closeTransmitManager();
	}

	/**
	 * 启动数据传输管理,并通知监听者
	 */
	public void startTransmitManager() {
		mTransmitManager.startTransmitManager();
		if(mTransmitListener != null) {
			mTransmitListener.onTransmitManagerReady();
		}
	}
	
	/**
	 * 向指定的Peer创建连接
	 * @param peer 目标Peer对象
	 * @param isFlashMode 是否为高速数据通道
	 * @return 底层返回值
	 */
	public int createConnection(UDTClient peer, boolean isFlashMode) {
		return mTransmitManager.createConnection(mSrcApp.getAppID(), peer.getAppIP(), peer.getAppPort(), peer.getAppID(), isFlashMode);
	}
	
	/**
	 * 向指定的Peer销毁已有的连接
	 * @param peer 目标Peer对象
	 * @param isFlashMode 是否为高速数据通道
	 * @return 底层返回值
	 */
	public int removeConnection(UDTClient peer, boolean isFlashMode) {
		return mTransmitManager.removeConnection(mSrcApp.getAppID(), peer.getAppIP(), peer.getAppPort(), peer.getAppID(), isFlashMode);
	}
	
	/**
	 * 关闭由startTCPServer()函数创建的TCP服务
	 * @param port 待关闭的端口号
	 * @return 底层返回值
	 */
	public int closeTCPServer(int port) {
		return mTransmitManager.closeTCPServer(port);
	}

	/**
	 * 通过TCP通道发送控制信令
	 * @param peer 目标Peer对象
	 * @param the_ctrl 待发送的控制信令
	 * @return 底层返回值
	 */
	public int sendCtrlByTCP(UDTClient peer, byte[] the_ctrl) {
		return mTransmitManager.sendCtrlByTCP(mSrcApp.getAppID(), peer.getAppIP(), peer.getAppPort(), peer.getAppID(), the_ctrl);
	}
	
	/**
	 * 启动TCP服务
	 * @param port 端口号
	 * @return 底层返回值
	 */
	public int startTCPServer(int port) {
		return mTransmitManager.startTCPServer(port);
	}

	/**
	 * 通过TCP通道发送数据
	 * @param peer 目标Peer对象
	 * @param the_data 待发送的数据
	 * @return 底层返回值
	 */
	public int sendDataByTCP(UDTClient peer, byte[] the_data) {
		return mTransmitManager.sendDataByTCP(mSrcApp.getAppID(), peer.getAppIP(), peer.getAppPort(), peer.getAppID(), the_data);
	}

	/**
	 * 通过UDP通道发送数据
	 * @param peer 目标Peer对象
	 * @param the_content 待发送的数据
	 * @return 底层返回值
	 */
	public int sendDataByUDP(UDTClient peer, byte[] the_content) {
		return mTransmitManager.sendDataByUDP(mSrcApp.getAppID(), peer.getAppIP(), peer.getAppPort(), peer.getAppID(), the_content);
	}
	
	/**
	 * 启动UDP服务
	 * @param port 端口号
	 * @return 底层返回值
	 */
	public int startUDPServer(int port) {
		return mTransmitManager.startUDPServer(port);
	}
	
	/**
	 * 关闭由startUDPServer()函数创建的UDP服务
	 * @param port 待关闭的端口号
	 * @return 底层返回值
	 */
	public int closeUDPServer(int port) {
		return mTransmitManager.closeUDPServer(port);
	}

	/**
	 * 取消TCP数据传输
	 * @param peer 目标Peer对象
	 * @return 底层返回值
	 */
	public int cancelTCPData(UDTClient peer) {
		return mTransmitManager.cancelTCPData(mSrcApp.getAppID(), peer.getAppIP(), peer.getAppPort(), peer.getAppID());
	}
}
