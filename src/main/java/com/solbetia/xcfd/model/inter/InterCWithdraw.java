/*
 * Describes one withdrawal option: its gateway code and name, method, limits, fee and bank list,
 * and formats it for display. apiCWithdraw2InterCWithdraw flattens a response into one entry per
 * gateway-method pair. It copies the gateway fields into each entry and the response's usd_rate
 * into all of them. getPspGateway and getPspMethod map lowercase codes to numbers, with fallback
 * defaults.
 */
package com.solbetia.xcfd.model.inter;

import android.support.annotation.NonNull;

import com.solbetia.xcfd.model.ApiCWithdraw;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class InterCWithdraw {

    public String code;
    public String area;
    public double amount;

    public double fee;
    public String fee_unit;
    public String fee_type;
    public String name;
    public String method;
    public int min_amount;
    public int max_amount;
    public List<String> bankList;

    public double usd_rate;
    public int getMinAmountUsd(){
        // The int limit is widened for toUsd, and rounding matches the deposit channel: ceil, then
        // up to the next ten unless it is already a multiple.
        int i = (int) Math.ceil(MathUtils.toUsd(this.min_amount, this.usd_rate));
        if (i % 10 == 0 ){
            return i;
        }else {
            return i / 10 * 10 + 10;
        }
    }
    public String getMinAmountUsdFormat(){
        return NumberFormatUtil.formatDecimal(0, getMinAmountUsd());
    }

    public int getMaxAmountUsd(){
        // Floor, then down to a ten: for example, 1234.9 gives 1234 and then 1230.
        int i = (int) Math.floor(MathUtils.toUsd(this.max_amount, this.usd_rate));
        if (i % 10 == 0 ){
            return i;
        }else {
            return i / 10 * 10;
        }
    }
    public String getMaxAmountUsdFormat(){
        return NumberFormatUtil.formatDecimal(0, getMaxAmountUsd());
    }

    public String feeFormat(){
        String format = NumberFormatUtil.formatDecimal(2, this.fee);
        // A percentage type wins over the unit. Otherwise "cny" gives a ￥ prefix, and any other
        // unit, including null, gives a $ prefix.
        if("percentage".equals(this.fee_type)){
            return format+"%";
        }
        if("cny".equals(this.fee_unit)){
            return "￥" + format;
        }
        return "$" + format;
    }

    /**
     * apiCWithdraw2InterCWithdraw leaves these three fields null.
     */
    public String bankName;
    public String branchName;
    public String bankNo;
    
    public int getPspGateway(){
        // The literals are lowercased before comparing, so "cup4" gives 4 while "CUP4" falls
        // through to the default.
        if ( "CUP2".toLowerCase().equals(this.code)) return 2;
        if ( "CUP3".toLowerCase().equals(this.code)) return 3;
        if ( "CUP4".toLowerCase().equals(this.code)) return 4;
        if ( "CUP5".toLowerCase().equals(this.code)) return 5;
        if ( "CUP6".toLowerCase().equals(this.code)) return 6;
        // An unknown or null code gets 2, the same value as cup2.
        return 2;
    }

    public int getPspMethod(){
        // "cpd" gives 1, "usdt" gives 2 and "p2p" gives 3; any other method, including null, falls
        // back to 1.
        if ( "CPD".toLowerCase().equals(this.method)) return 1;
        if ( "USDT".toLowerCase().equals(this.method)) return 2;
        if ( "P2P".toLowerCase().equals(this.method)) return 3;
        return 1;
    }

    /**
     * 下面这个方法是将后台返回的集合类对象转换为可用的对象
     */

    public static List<InterCWithdraw> apiCWithdraw2InterCWithdraw(@NonNull ApiCWithdraw apiCWithdraw){
        List<InterCWithdraw> list = new ArrayList<>();
        InterCWithdraw interCWithdraw;
        List<ApiCWithdraw.GatewayBean> gateway;
        try {
            // A null gateway list yields an empty list rather than null.
            gateway = apiCWithdraw.gateway;
            if (gateway == null){
                return list;
            }
            for (ApiCWithdraw.GatewayBean item : gateway){
                //ApiCWithdraw.GatewayBean === {} ,每个{}中 有一个 bankList
                
                List<ApiCWithdraw.GatewayBean.MethodsBean> methods = item.methods;
                // A gateway with no methods adds no entries; for example, gateways with two, three
                // and null methods give five entries.
                if (item.methods==null){
                    continue;
                }
                for (ApiCWithdraw.GatewayBean.MethodsBean methodsBean : methods){
                    // A new instance per method, so entries never share mutable state apart from
                    // the bankList reference.
                    interCWithdraw = new InterCWithdraw();
                    interCWithdraw.code = item.code;
                    interCWithdraw.name = item.name;
                    // The same list object is assigned to every entry built from this gateway.
                    interCWithdraw.bankList = item.banks;
                    
                    interCWithdraw.method = methodsBean.code;
                    interCWithdraw.min_amount = methodsBean.min_amount;
                    interCWithdraw.max_amount = methodsBean.max_amount;
                    interCWithdraw.fee = methodsBean.fee;
                    interCWithdraw.fee_type = methodsBean.fee_type;
                    interCWithdraw.fee_unit = methodsBean.fee_unit;
                    interCWithdraw.usd_rate = apiCWithdraw.usd_rate;
                    list.add(interCWithdraw);
                }
            }
        }catch (Exception e){
            // Any exception is printed, and the entries added so far are still returned.
            e.printStackTrace();
        }
        
        return list;
    }

}
