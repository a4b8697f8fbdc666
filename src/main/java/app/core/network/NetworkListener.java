package app.core.network;

/**
 * @ClassName NetworkListener
 * @Description 网络连接状态接口
 */
public interface NetworkListener {

    /**
     * Called by the receiver when connectivity comes back.
     */
    void onNetworkConnected();

    void onNetworkDisconnected();
}
