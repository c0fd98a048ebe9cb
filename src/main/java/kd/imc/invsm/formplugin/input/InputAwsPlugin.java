/*
 * Maintains the invoice-cloud connection settings, stored as invsm_param_configuration rows of
 * type dim_imc_config_fpy, and can test a token request against them. afterCreateNewData loads the
 * rows into the form, and itemClick either saves them back or runs the connection test.
 * propertyChanged masks the secret fields as they are typed. The raw client secret and encrypt key
 * are kept only in the page cache, while the model and screen hold the masked text from encrypt.
 * So save and test both read the secrets from the cache, and a secret must have been loaded or
 * typed on this page before save accepts it.
 */
package kd.imc.invsm.formplugin.input;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.MD5;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class InputAwsPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners(new String[]{"toolbarap"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Loads every stored setting of this type; each row's key carries the dim_imc_config_fpy_
        // prefix, which is stripped below to find the matching control.
        QFilter filter = new QFilter("config_type", "in", new String[]{"dim_imc_config_fpy"});
        DynamicObject[] collection = BusinessDataServiceHelper.load("invsm_param_configuration",
                "config_type,config_key,config_value", new QFilter[]{filter});

        IPageCache page = this.getPageCache();
        getModel().beginInit();
        for (DynamicObject config : collection) {
            String key = config.getString("config_key");
            String value = config.getString("config_value");
            // A missing url value falls back to the test address. This runs before the null check
            // below, which would otherwise skip the row.
            if (value == null && "dim_imc_config_fpy_url".equals(key)) {
                getModel().setValue("url", "https://api-dev.invoice-cloud.example/test");
            }
            // For example, dim_imc_config_fpy_clientid maps to the control clientid. Rows whose
            // control is not on the form, or whose value is null, are skipped.
            String controlKey = key.replace("dim_imc_config_fpy_", "");

            Control control = this.getControl(controlKey);
            if (control == null || value == null) {
                continue;
            }

            // The raw secret goes to the page cache for later save and test, and only its masked
            // form reaches the model.
            if ("clientsecret".equals(controlKey) || "encryptkey".equals(controlKey)) {
                page.put(controlKey, value);
                getModel().setValue(controlKey, encrypt(value));
            } else {
                getModel().setValue(controlKey, value);
            }
        }
        getModel().endInit();
        String tips = "1、url正式环境：https://api.invoice-cloud.example，测试环境：https://api-dev.invoice-cloud.example/test，如果使用代理跳转根据实际情况配置\n"
                + "2、如果有host代理，配置代理ip和端口，如：xxx.xxx.xxx.xxx:port\n"
                + "3、使用原有授权，公有云授权使用系统服务云->基础资料->发票云配置的授权信息，否则需要配置授权信息\n"
                + "4、Clenit Id 、Clenit Secret、EncryptKey可从示例发票云产品授权信息邮件中获取（任意一条授权信息即可）；如未收到授权邮件或其它疑问请联系发票云实施团队。\n";
        // The help text covers the url choices, the optional proxy written as ip:port, and where
        // the client id, secret and encrypt key come from.
        Label label = this.getControl("labelap");
        label.setText(tips);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        IPageCache page = this.getPageCache();
        if ("save".equals(key)) {
            // The permission check comes before anything is read or written.
            PermissionHelper.checkPermission(this, ImcPermItemEnum.ITEM_SAVE);
            String url = (String) getModel().getValue("url");
            String proxy = (String) getModel().getValue("proxy");
            String type = (String) getModel().getValue("type");
            String clientId = (String) getModel().getValue("clientid");
            // Secrets are taken from the page cache rather than the model, because the model holds
            // only masked text.
            String clientsecret = page.get("clientsecret");
            String encryptkey = page.get("encryptkey");
            // Each empty required value stops the save with a notification. Type and proxy are not
            // checked.
            if (url == null || "".equals(url)) {
                getView().showErrorNotification("url不能为空");
                return;
            }
            if (clientId == null || "".equals(clientId)) {
                getView().showErrorNotification("Client id不能为空");
                return;
            }
            if (clientsecret == null || "".equals(clientsecret)) {
                getView().showErrorNotification("Client Secret不能为空");
                return;
            }
            if (encryptkey == null || "".equals(encryptkey)) {
                getView().showErrorNotification("Encrypt Key不能为空");
                return;
            }

            // All existing rows of this config type are deleted before the new set is saved, so a
            // key no longer present, such as a cleared proxy, does not survive.
            QFilter filter = new QFilter("config_type", "=", "dim_imc_config_fpy");
            DeleteServiceHelper.delete("invsm_param_configuration", new QFilter[]{filter});
            List<DynamicObject> list = new ArrayList<DynamicObject>(8);
            list.add(createDynamicObject("url", url));
            list.add(createDynamicObject("type", type));
            // An empty proxy is left out rather than stored as a blank row.
            if (proxy != null && !"".equals(proxy)) {
                list.add(createDynamicObject("proxy", proxy));
            }
            list.add(createDynamicObject("clientid", clientId));
            list.add(createDynamicObject("clientsecret", clientsecret));
            list.add(createDynamicObject("encryptkey", encryptkey));
            SaveServiceHelper.save(list.toArray(new DynamicObject[0]));
            // The cached settings are dropped and then read again right away, so later
            // ImcConfigUtil lookups see the new rows.
            ImcConfigUtil.removeCache("dim_imc_config_fpy");
            ImcConfigUtil.getValue("dim_imc_config_fpy");
            getView().showSuccessNotification("操作成功");

        } else if ("test".equals(key)) {
            String url = (String) getModel().getValue("url");
            String proxy = (String) getModel().getValue("proxy");
            String clientId = (String) getModel().getValue("clientid");
            String clientsecret = page.get("clientsecret");

            // The test uses the unsaved form values and the cached raw secret; the encrypt key
            // plays no part in it.
            getAccessToken(url, proxy, clientId, clientsecret);
        }
    }

    /**
     * Builds one unsaved config row. For key url the stored config_key is dim_imc_config_fpy_url,
     * the same form that afterCreateNewData reads.
     */
    private DynamicObject createDynamicObject(String key, String value) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("invsm_param_configuration");
        dynamicObject.set("config_type", "dim_imc_config_fpy");
        dynamicObject.set("config_key", "dim_imc_config_fpy_" + key);
        dynamicObject.set("config_value", value);

        return dynamicObject;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if ("type".equals(name)) {
            ChangeData[] changeData = e.getChangeSet();
            // Only the first change in the set is examined.
            ChangeData data = changeData[0];
            Object newData = data.getNewValue();
            // Type 1 makes the client id, secret and encrypt key visible; no other value hides
            // them here.
            if ("1".equals(newData)) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"clientid", "clientsecret", "encryptkey"});
            }
        } else if ("clientsecret".equals(name) || "encryptkey".equals(name)) {
            ChangeData[] changeData = e.getChangeSet();
            ChangeData data = changeData[0];
            Object newData = data.getNewValue();
            if (newData != null) {
                String val = newData.toString();
                IPageCache page = this.getPageCache();
                // A value longer than 4 characters that has no ** is treated as raw input: it is
                // cached and replaced in the model by its masked form. The masked form contains
                // ****, so when it comes back through here it is not cached over the raw value.
                // Values of 4 or fewer characters are cached as typed and left unmasked.
                if (val.length() > 4 && val.indexOf("**") < 0) {
                    page.put(name, val);
                    getModel().setValue(name, encrypt(val));
                } else if (val.length() <= 4) {
                    page.put(name, newData.toString());
                }
            }
        }
    }

    /**
     * Sends one token request and reports the outcome in a message dialog rather than returning
     * it.
     */
    public void getAccessToken(String baseurl, String proxy, String clientId, String clientSecret) {
        // 获取认证会话凭据
        JSONObject param = new JSONObject();
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The sign is the MD5 hex of client id, secret and timestamp joined in that order. For
        // example, id abc, secret xyz and timestamp 123 hash the text abcxyz123.
        String sign = MD5.md5Hex(clientId + clientSecret + timestamp);

        String url = baseurl + "/base/oauth/token";

        param.put("client_id", clientId);
        param.put("sign", sign);
        param.put("timestamp", timestamp);

        // HttpUtil supplies the client and applies the proxy setting.
        HttpClient client = HttpUtil.getConnection(proxy);
        HttpPost post = new HttpPost(url);
        CloseableHttpResponse response = null;

        String rs = null;
        try {

            post.setHeader("Content-Type", "application/json");
            post.setHeader("Accept", "application/json");
            StringEntity httpEntity = new StringEntity(param.toJSONString(), "UTF-8");
            post.setEntity(httpEntity);
            response = (CloseableHttpResponse) client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // The body is read as UTF-8 text when present. With no entity, rs stays null and
            // appears as null in the message.
            if (entity != null) {
                rs = EntityUtils.toString(entity, "UTF-8");
                EntityUtils.consume(entity);
            }
            // Both 200 and 500 are reported as a successful connection. Every other status is
            // reported as a failure, along with its body.
            if (statusCode == 200 || statusCode == 500) {
                getView().showMessage("连接成功[" + url + "] statusCode[" + statusCode + "]" + rs);
            } else {
                getView().showMessage("连接失败[" + url + "] statusCode[" + statusCode + "]" + rs);
            }
        } catch (Exception e) {
            getView().showMessage("连接失败[" + url + "]error" + e.getMessage());
        } finally {
            // Cleanup closes the response, then aborts and releases the request. Errors here are
            // ignored, so they cannot replace the message already shown.
            try {
                if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
            }

            try {
                post.abort();
                post.releaseConnection();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Masks a string longer than 4 characters by keeping a prefix and a suffix of length/3
     * characters each, capped at 4, with **** in place of the middle. Example: abcdefghij has
     * length 10, and 10/3 = 3, so the pattern (.{3}).{4}(.{3}) gives abc****hij. A 30-character
     * value keeps 4 characters at each end. Non-strings and strings of 4 or fewer characters come
     * back unchanged.
     */
    public static Object encrypt(Object value) {
        if (value instanceof String) {
            String str = (String) value;
            int length = str.length();
            if (length > 4) {
                length = length / 3;
                if (length > 4) {
                    length = 4;
                }
                if (length > 0) {
                    value = str.replaceAll("(.{" + length + "}).{" + (str.length() - length * 2) + "}(.{"
                            + length + "})", "$1****$2");
                }
            }
        }
        return value;
    }

}
