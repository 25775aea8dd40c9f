/*
 * Pairs a coin amount and a balance as display strings, defaulting to 0.00 and ¥0.00. Equality and
 * the hash code both use the two strings together.
 */
package com.dalvoto.honorstudy.huawei.account;

public class WalletInfo {
	private String coin;
	private String balance;
	
	public WalletInfo(){
		// String.format follows the default locale, so the default can read 0,00 where a comma is
		// the decimal separator.
		coin = String.format("%.2f", 0.0f);
		balance = String.format("¥%.2f", 0.0f);
	}
	
	public WalletInfo(String coin, String money){
		this.coin = coin;
		this.balance = money;
	}
	
	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	@Override
	  public boolean equals(Object obj) {
	      if (obj == this) {  
	          return true;  
	        }  
	      
	        if (obj instanceof WalletInfo) {  
	        	WalletInfo u = (WalletInfo) obj;
	          return u.coin.equals(this.coin) && u.balance.equals(this.balance);  
	      }  
	      return false;  
	  }
	  
	  @Override
	  public int hashCode() {
	      return (this.coin + this.balance).hashCode();  
	  }
}
