/*
 * Holds a player's real-name flag and age, and derives an age-band type from the age. Only the
 * constructor derives the type; setAge and setRealName leave it unchanged. The type changes later
 * only through setRealNameType or setRealNameTypeValue, which do the same thing. GameTimeManager
 * treats type 0 as a tourist and type 5 as an adult.
 */
package com.tormerel;

public class RealNameInfo {

	public static int TYPE_UNDER_8 = 1;	//8岁以下
	public static int TYPE_UNDER_16 = 2; //8-16岁
	public static int TYPE_UNDER_18 = 3; //16-18岁
	public static int TYPE_TEEN = 4; //未成年

	public static int TYPE_ADULT = 5; //成年人

	public static int defaultRealNameType = 0; //游客
	
	public boolean realName = false; //实名
	public int age = -1;
	public int realNameType;
	
	/**
	 * Ages map as follows: -1 gives 0, 7 gives 1, 15 gives 2, 17 gives 3, and 18 or more gives 5.
	 * TYPE_TEEN is never assigned here, and isRealname does not affect the type.
	 */
	public RealNameInfo(boolean isRealname, int userAge) {
		realNameType = defaultRealNameType;
		
		realName = isRealname;	
		age = userAge;
		
		if (age < 0) {
			realNameType = defaultRealNameType;
		} else if (age < 8) {
			realNameType = TYPE_UNDER_8;
		} else if (age < 16) {
			realNameType = TYPE_UNDER_16;
		} else if (age < 18) {
			realNameType = TYPE_UNDER_18;
		}else {
			realNameType = TYPE_ADULT;
		}
	}
	
	public void refresh() {
		
	}
	
	public void setAge(int a) {
		age = a;
	}
	
	public void setRealName(boolean is) {
		realName = is;
	}
	
	public int getAge() {
		return age;
	}
	
	// 游客默认为 0
	public void setRealNameType(int a) {
		realNameType = a;
	}
	
	public int getRealNameType() {
		return realNameType;
	}
	
	// 游客默认为 0
	public void setRealNameTypeValue(int t) {
		realNameType = t;
	}
	
	public int getRealNameTypeValue() {
		return realNameType;
	}
	
	public boolean isRealName() {
		return realName;
	}

	@Override
	public String toString() {
		return "LRealNameInfo [isRealname=" + realName + ", age=" + age
				+ ", realNameType=" + realNameType + "]";
	}
}
