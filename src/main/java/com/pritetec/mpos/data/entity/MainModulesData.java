/*
 * Builds the home-screen menu as a list of HomeItem entries, each given a drawable id and a
 * Chinese title.
 */
package com.pritetec.mpos.data.entity;

import com.bratelio.suixingpayplugin.model.HomeItem;

import java.util.ArrayList;
import java.util.List;

public class MainModulesData {
    // iconRes values are drawable resource ids
    public static List<HomeItem> getHomeItem(){
        // A new list is built on every call, so callers may reorder or trim it without affecting
        // later calls.
        List<HomeItem> list = new ArrayList<>();
        HomeItem homeItem = new HomeItem();
        homeItem.iconRes = 2130837663;
        homeItem.title = "账户总览";
        list.add(homeItem);

        HomeItem homeItem1 = new HomeItem();
        homeItem1.iconRes = 2130837699;
        homeItem1.title = "交易记录";
        list.add(homeItem1);

        HomeItem homeItem2 = new HomeItem();
        homeItem2.iconRes = 2130837667;
        homeItem2.title = "结算记录";
        list.add(homeItem2);

        // homeItem4 is added before homeItem3; list position follows add order, not the variable
        // suffix, so 收款 comes before 查询余额.
        HomeItem homeItem4 = new HomeItem();
        homeItem4.iconRes = 2130837680;
        homeItem4.title = "收款";
        list.add(homeItem4);

        HomeItem homeItem3 = new HomeItem();
        homeItem3.iconRes = 2130837666;
        homeItem3.title = "查询余额";
        list.add(homeItem3);

        HomeItem homeItem5 = new HomeItem();
        homeItem5.iconRes = 2130837683;
        homeItem5.title = "密码修改";
        list.add(homeItem5);

        HomeItem homeItem6 = new HomeItem();
        homeItem6.iconRes = 2130837701;
        homeItem6.title = "提现";
        list.add(homeItem6);

        HomeItem homeItem7 = new HomeItem();
        homeItem7.iconRes = 2130837676;
        homeItem7.title = "开户申请";
        list.add(homeItem7);

        HomeItem homeItem8 = new HomeItem();
        homeItem8.iconRes = 2130837671;
        homeItem8.title = "帮助中心";
        list.add(homeItem8);

        HomeItem homeItem9 = new HomeItem();
        homeItem9.iconRes = 2130837682;
        homeItem9.title = "更换连接设备";
        list.add(homeItem9);

        HomeItem homeItem10 = new HomeItem();
        homeItem10.iconRes = 2130837674;
        homeItem10.title = "更多";
        list.add(homeItem10);

        // A HomeItem with no icon or title set ends the list, giving twelve entries in all; code
        // that renders the list meets it as the last element.
        list.add(new HomeItem());
        return list;
    }
}
