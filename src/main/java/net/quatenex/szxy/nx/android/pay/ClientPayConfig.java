/*
 * Supplies PayConfig with two server addresses fixed at construction, the signature-check URL and
 * the order-creation URL. PayActivity builds both from the user's website base address.
 */
package net.quatenex.szxy.nx.android.pay;

import net.quatenex.szxy.nx.android.pay.api.PayConfig;

public class ClientPayConfig extends PayConfig {
    
    private final String alipayCheckSignUrl;
    private final String alipayOrderUrl;
    
    
    
    /**
     * 构造函数
     * @param alipayCheckSignUrl
     * @param alipayOrderUrl
     */
    public ClientPayConfig(String alipayCheckSignUrl, String alipayOrderUrl) {
        super();
        this.alipayCheckSignUrl = alipayCheckSignUrl;
        this.alipayOrderUrl = alipayOrderUrl;
    }


    @Override
    public String getAlipayCheckSignUrl() {
        return alipayCheckSignUrl;
    }

    @Override
    public String getAlipayOrderUrl() {
        return alipayOrderUrl;
    }

}
