/*
 * Holds the deserialized global configuration: one ConfigBean carrying loading tips, user levels,
 * payment options, withdrawal fee bands, and a scheme map from string keys to Routers.
 */
package com.solbetia.xcfd.model.config;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GlobalConfig implements Serializable{
    public ConfigBean config;

    public static class ConfigBean implements Serializable{
        public List<String> loading_tips;
        public List<UserLevelsBean> user_levels;
        public List<PaymentOptionsBean> payment_options;

        public List<WithdrawalFeeBean> withdrawal_fee;
        public Map<String, Routers> scheme; //此处全部应是Routers对象


    }
}
