/*
 * Holds one public, mutable text string, null until assigned.
 */
package com.allaria.mpos.data.entity;

public class BankItem {

    public String text;

}
