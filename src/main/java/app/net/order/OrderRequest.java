/*
 * Sends an order request on a background thread and turns the server's reply into a message for
 * the user. Callers build the form body with clearParams and addParam, then call start. run posts
 * the body to the built-in address or to the Order-URL application property and reads the reply on
 * HTTP 200. It takes the value after status= up to the next carriage return and maps it to a
 * message stored in response. Status 1300 or 1301 sets the shared activated flag, every other
 * outcome clears it, and screen.startActivation is called last in all cases.
 */
package app.net.order;

import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import game.GameScreen2;
import game.STA;

import unnamed.XConnection;

public final class OrderRequest implements Runnable {
    /**
     * Static, so the latest activation result is shared by every instance.
     */
    public static boolean activated = false;
    private int responseCode;
    private String response;
    /**
     * Starts null, so clearParams must run before the first addParam, which calls equals on it.
     */
    private String params;
    /**
     * Raw reply, kept for the fallback message once response has been parsed.
     */
    private String lastResponse;
    /**
     * Set only by status 1300 (false) and 1301 (true); other outcomes leave it unchanged.
     */
    public boolean charged;
    private GameScreen2 screen;

    public OrderRequest(GameScreen2 screen) {
        this.screen = screen;
    }

    public final void start() {
        new Thread(this).start();
    }

    private static int parseStatusCode(String value) {
        // A non-numeric value throws NumberFormatException, which run's catch turns into the
        // generic failure message.
        return Integer.valueOf(value);
    }

    public final String getResponse() {
        return this.response;
    }

    public final void addParam(String name, String value) {
        // Pairs are joined by &, so a=1 then b=2 give a=1&b=2; values are appended as given,
        // without URL encoding.
        if (!this.params.equals("")) {
            this.params = new StringBuffer().append(this.params).append("&").toString();
        }
        this.params = new StringBuffer().append(this.params).append(name).append("=").append(value).toString();
    }

    public final void clearParams() {
        this.params = "";
    }

    /**
     * Synchronized, so overlapping starts on one instance run one after another.
     */
    public final synchronized void run() {
        Object connectionObject;
        String targetUrl;
        HttpConnection httpRef = null;
        DataOutputStream dos = null;
        InputStream is = null;

        this.response = "";
        targetUrl = "http://10.0.0.172:80/bizcontrol/OrderSingleGame";
        // The property, when present, replaces the built-in address.
        if (STA.instance.getAppProperty("Order-URL") != null) {
            targetUrl = STA.instance.getAppProperty("Order-URL");
        }
        try {
            XConnection smsConnection = new XConnection();
            // Addresses starting with sms use XConnection, which the cast below needs to be an
            // HttpConnection; a failed cast lands in the catch like any other error.
            if (targetUrl.startsWith("sms")) {
                connectionObject = smsConnection;
            } else {
                connectionObject = Connector.open(targetUrl);
            }
            httpRef = (HttpConnection) connectionObject;
            httpRef.setRequestMethod("POST");
            httpRef.setRequestProperty("X-Online-Host", "http://wap.portal.example/?from=game");
            httpRef.setRequestProperty("Accept", "*/*");
            httpRef.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            byte[] data = this.params.toString().getBytes();
            // Content-Length counts the encoded bytes, not the characters.
            httpRef.setRequestProperty("Content-Length", Integer.toString(data.length));
            dos = httpRef.openDataOutputStream();
            dos.write(data);
            dos.close();


            this.responseCode = httpRef.getResponseCode();
            if (this.responseCode == 200) {
                is = httpRef.openInputStream();

                // getLength gives -1 when the length is unknown; response then stays empty, and
                // parsing ends in the failure message.
                int length = (int) httpRef.getLength();
                if (length > 0) {
                    byte[] buffer = new byte[length];
                    is.read(buffer);
                    this.response = new String(buffer);
                }
            } else {
                // A non-200 code leaves response as 1 and a thrown error leaves it as 2; neither
                // contains status=, so each ends in the failure message showing that digit.
                this.response = "1";
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error").append(e.getMessage()).toString());
            this.responseCode = -1;
            this.response = "2";
        } finally {
            try {
                if (httpRef != null) {
                    httpRef.close();
                }
                if (dos != null) {
                    dos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e2) {
            }
        }
        this.lastResponse = this.response;
        try {
            String status;
            // The value after "hRet=" is not used; responses too short for it end in the failure message
            this.response.substring(this.response.indexOf("hRet=") + 5);
            // A body such as hRet=0\r\nstatus=1300\r\n yields 1300\r\n here, which the next line
            // cuts to 1300; a missing carriage return throws and gives the failure message.
            String afterStatus = this.response.substring(this.response.indexOf("status=") + 7);
            status = afterStatus.substring(0, afterStatus.indexOf("\r"));
            status = status.trim();
            if (status.trim().equals("1300")) {
                this.charged = false;
                activated = true;
                this.response = "您已购买成功，本次激活扣费12元,请继续游戏。（状态码：1300）";
            } else if (status.trim().equals("1301")) {
                activated = true;
                this.charged = true;
                this.response = new StringBuffer().append("激活成功，本次激活不扣费，请继续游戏。（状态码：1301）").toString();
            } else if (status.trim().equals("1312")) {
                activated = false;
                this.response = new StringBuffer().append("用户请求消费业务所属的套餐不存在订购关系（状态码：1312）").toString();
            } else if (status.trim().equals("1316")) {
                activated = false;
                this.response = new StringBuffer().append("用户不存在该套餐订购关系（状态码：1316）").toString();
            } else if (status.trim().equals("115")) {
                activated = false;
                this.response = new StringBuffer().append("您还没有订购本业务，请先订购（状态码：115）").toString();
            } else if (status.trim().equals("118")) {
                activated = false;
                this.response = new StringBuffer().append("您已经订购本业务（状态码：118）").toString();
            } else if (status.trim().equals("139")) {
                activated = false;
                this.response = new StringBuffer().append("您的手机号码无法使用本业务（状态码：139）").toString();
            } else if (status.trim().equals("140")) {
                activated = false;
                this.response = new StringBuffer().append("您没有点播本业务（状态码：140）").toString();
            } else if (status.trim().equals("141")) {
                activated = false;
                this.response = new StringBuffer().append("您的手机号码无法使用本业务（状态码：141）").toString();
            } else if (status.trim().equals("1832")) {
                activated = false;
                this.response = new StringBuffer().append("此业务未上线，敬请期待（状态码：1832）").toString();
            } else if (status.trim().equals("1836")) {
                activated = false;
                this.response = new StringBuffer().append("此业务代测试（状态码：1836）").toString();
            } else if (status.trim().equals("1874")) {
                activated = false;
                this.response = new StringBuffer().append("您的手机号码无法使用本业务（状态码：1874）").toString();
            } else if (status.trim().equals("1875")) {
                activated = false;
                this.response = new StringBuffer().append("无法获取您的手机号，请稍候再试（状态码：1875）").toString();
            } else if (status.trim().equals("1877")) {
                activated = false;
                this.response = new StringBuffer().append("请使用手机访问（状态码：1877）").toString();
            } else if (parseStatusCode(status) >= 9000) {
                activated = false;
                this.response = new StringBuffer().append("系统繁忙,现在无法使用,请您稍后再试（状态码：").append(parseStatusCode(status)).append("）").toString();
            } else {
                activated = false;
                this.response = new StringBuffer().append("激活失败（状态码：").append(status).append("），请返回重试").toString();
            }
        } catch (Exception e3) {
            activated = false;
            this.response = new StringBuffer().append("激活失败（状态码：").append(this.lastResponse).append("），请返回重试").toString();
        }

        // Runs on this background thread after every outcome, success or failure.
        screen.startActivation();
    }
}
