package com.bramelio.plugin.core.task.query;

import com.bramelio.plugin.conf.PluginConfig;
import com.bramelio.plugin.conf.flags.BASIC_STATUS_CODE;
import com.bramelio.plugin.core.task.TaskNotifier;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.core.task.query.base.TaskQuery;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.pack.IPPackDataManager;
import com.bramelio.plugin.utils.NetworkClient;

import java.util.HashMap;

/** 查询支付结果任务 */
public final class TradeQueryTask implements TaskQuery {
    /*内部变量*/
    private int retryCount;                    // 轮询计数器
    /**
     * retryCount and message belong to the instance and are never reset, so retries across the
     * recursive calls share one budget and every call writes into the same TaskMessage object.
     */
    private TaskNotifier listener = null;               // 监听器
    private TaskMessage message = null;                 // 回告消息
    private IPPackDataManager packDataManager = null;
    /*内部变量*/

    /**
     * 构造方法
     *
     * @param listener 查询监听
     */
    public TradeQueryTask(TaskNotifier listener) {
        this.listener = listener;
        this.message = new TaskMessage();
        this.packDataManager = IPPackDataManager.getInstance();
    }

    /**
     * 封装最终交易结果消息
     *
     * @param localMap Map<String ,String> 交易参数
     */
    private TaskMessage buildMessage(HashMap<String, String> localMap) {
        String responseCode = localMap.get("responseCode");
        TaskMessage taskMessage = this.message;
        taskMessage.status = BASIC_STATUS_CODE.HANDLE_SUCCESS;
        taskMessage.respCode = responseCode;
        taskMessage.mask = localMap;
        return taskMessage;
    }

    /**
     * 查询交易状态
     *
     * @param params 查询参数
     * @return TaskMessage
     */
    @Override
    public final TaskMessage query(String... params) {
        // Only params[0] is read; later arguments are ignored.
        listener.updateStatus("查询交易结果...");
        String resQueryStr = params[0];
        String respStr = fetchResponse(PluginConfig.getServerUrl(), resQueryStr);
        if (respStr == null) {
            // A null reply is retried while retryCount is below 2, waiting 1s and then 2s, so
            // three requests in all before the PE002 timeout result is returned.
            if (this.retryCount >= 2) {
                TaskMessage taskMessage = this.message;
                taskMessage.status = BASIC_STATUS_CODE.HANDLE_NET_TIME_OUT;
                taskMessage.respCode = taskMessage.status.getCode();
                taskMessage.errorCode = "PE002";
                taskMessage.respMsg = "网络通讯超时";
                return taskMessage;
            } else {
                this.retryCount++;
                delay(1000 * this.retryCount);
                // The nested call writes its outcome into the shared this.message, which is why
                // its return value can be dropped here.
                query(resQueryStr);
                return this.message;
            }
        }

        HashMap<String, String> map = packDataManager.unpackBramelioResp(respStr);
        // The unpacked map must contain responseCode; a missing key throws NullPointerException
        // here.
        if (map.get("responseCode").equals("A002")) {
            TaskMessage taskMessage = this.message;
            taskMessage.status = BASIC_STATUS_CODE.HANDLE_ERROR;
            String resCode = map.get("responseCode");
            // Inside this branch resCode is always A002, so the fallback pair is used only when
            // responseMsg is absent. responseMsg must hold "code#text": "E1#text" gives errorCode
            // "E1" and respMsg "text", and a value without '#' throws at codeAndMsg[1].
            String[] codeAndMsg =
                    resCode.equals("A002") && map.containsKey("responseMsg")
                            ? map.get("responseMsg").split("#")
                            : new String[] {"A002", "未知错误"};
            taskMessage.respCode = resCode;
            taskMessage.errorCode = codeAndMsg[0];
            taskMessage.respMsg = codeAndMsg[1];
            taskMessage.mask = map;
            return taskMessage;
        }
        HashMap<String, String> localMap = new HashMap<>();
        // The copy gives mask its own map, separate from the unpacked one.
        localMap.putAll(map);
        String transStatus = map.get("transStatus");
        // A003 or A004 is re-queried after 200ms while retryCount is below 2; this shares the same
        // counter as the network retries.
        if (transStatus.equals("A003") || transStatus.equals("A004")) {
            if (this.retryCount >= 2) {
                return buildMessage(localMap);
            } else {
                delay(200);
                this.retryCount++;
                return query(resQueryStr);
            }
        }
        return buildMessage(localMap);
    }

    /**
     * With maxRetries at 0 the loop runs exactly once. A null or failure-text reply costs one extra
     * 1s pause, and either is returned as null.
     */
    private static String fetchResponse(String url, String body) {
        String response = null;
        int retryCount = 0;
        int maxRetries = 0; // 重试次数
        for (; retryCount <= maxRetries; retryCount++) {
            response = NetworkClient.request(url, body);
            boolean retry = response == null || response.equals("中小开发者HTTPS服务通讯失败");
            if (!retry) {
                LogUtils.i("接收到原报文: " + response);
                break;
            }
            //retry
            response = null;
            LogUtils.i("重发消息次数:" + (retryCount + 1));
            try { Thread.sleep(1000); } catch (InterruptedException e) { }
        }
        return response;
    }
    /**
     * 延迟指定时常
     *
     * @param tick 延迟时间
     */
    private static void delay(int tick) {
        // An interrupt ends the wait early and is only logged.
        try {
            Thread.sleep(tick);
        } catch (InterruptedException e) {
            LogUtils.w("延迟时间方法异常");
        }
    }
}
