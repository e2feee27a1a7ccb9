package com.telritra.urouter.utils;

import com.telritra.urouter.entity.StationInfo;

import java.util.Comparator;

public class StationComp implements Comparator<StationInfo>{
	/*--------------------------------------
	|function calcWeight: calculate the compare weight
	|para: staInfoIn: in; 
	|return: weight of input station info
	|design: 1.Compare phone mac: if is "my phone", +8
			2.Compare with commentName: if have comment name, +2
  ---------------------------------------*/
	int calcWeight(StationInfo staInfoIn){
		int nWeight = 0;
		
		// Besides weighing, this renames the phone's own station as a side effect of sorting.
		if(staInfoIn.getMac().equalsIgnoreCase(MessageHandle.getInstance().getPhoneMac())){
			nWeight += 8;
			staInfoIn.setHostName("我的手机");
		}
		if(staInfoIn.getCommentName().length()>0){
			nWeight += 2;
		}
		return nWeight;
	}

	/**
	 * Higher weight sorts first: own phone 8 or 10, commented 2, others 0. Equal weights compare
	 * as 0, so a stable sort keeps their original order.
	 */
	public int compare(StationInfo lhs, StationInfo rhs) {
		int lWeight = calcWeight(lhs);
		int rWeight = calcWeight(rhs);
		
		return (lWeight > rWeight) ? (-1) : ((lWeight == rWeight) ? (0) : 1);
	}
}
