/*
 * Turns an EmvTransDataEntity into a TLV byte block. parseEntity maps the entity's flow, channel,
 * EC, transaction-type and merchant fields onto this builder's fields and left-pads numeric
 * strings to fixed widths. It then calls buildTlv, which trims each field to its width and encodes
 * it. buildTlv can also run on its own after the setters, using whatever the fields hold, with
 * resetDefaults supplying zero-filled identifiers at construction. parseEntity overwrites every
 * field except qpassMode, which it only ever sets to true.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.emv.EmvAlgorithmTypeEnum;
import com.dorvovan.oaf.apiv3.emv.EmvChannelTypeEnum;
import com.dorvovan.oaf.apiv3.emv.EmvTransDataEntity;
import com.dorvovan.oaf.apiv3.emv.EmvTransFlowEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class EmvRequestBuilder {
	private byte transType;
	private byte cryptoType;
	private byte flowType;
	private boolean forceOnline;

	private String traceNo;
	private String transAmt;
	private String cashbackAmt;
	private String transDate;
	private String transTime;
	private String merName;
	private String merId;
	private String termId;

	private boolean useSm2;
	private boolean defaultEc;
	private boolean qpassMode;

	EmvRequestBuilder(){
		resetDefaults();
	}

	/**
	 * Null identifiers become all zeros through padLeft: traceNo becomes "00000000" and merId
	 * fifteen zeros, so buildTlv can take substrings without a null check. Amounts stay null, so
	 * buildTlv leaves them out.
	 */
	private void resetDefaults(){
		cryptoType = 0x01;
		flowType = 0x01;
		transType = 0x00;
		transAmt = null;
		cashbackAmt = null;
		forceOnline = false;
		traceNo = padLeft(traceNo, 8, '0');
		transDate = padLeft(transDate, 6, '0');
		transTime = padLeft(transTime, 6, '0');
		merName = "";
		merId = padLeft(merId, 15, '0');
		termId = padLeft(termId, 8, '0');
		useSm2 = false;
		defaultEc = false;
		qpassMode = false;
	}

	/**
	 * Stored as given, without padding; buildTlv only trims it to 12 characters, so "100" is
	 * encoded as "100" rather than "000000000100".
	 */
	public void setTransAmt(String amount) {
		this.transAmt = amount;
	}

	public void setCryptoType(byte cryptoType) {
		this.cryptoType = cryptoType;
	}

	public void setFlowType(byte flowType) {
		this.flowType = flowType;
	}

	/**
	 * Returns null for a null entity; otherwise returns the result of buildTlv.
	 */
	byte[] parseEntity(EmvTransDataEntity entity){
		if( entity == null )
			return null;

		//	parse channel
		boolean isFromPicc = entity.getChannelType() == EmvChannelTypeEnum.FROM_PICC;

		//	parse proc type
		flowType = 0x6;
		if(entity.getProcType() == EmvTransFlowEnum.SIMPLE){
			LogUtils.debug("");
			flowType = 0x1;
		}

		forceOnline = entity.isForceOnline();
		LogUtils.debug("" + forceOnline);

		cryptoType = 0x1;
		// The EC crypto type needs all four conditions: EC supported, FULL flow, EC as the default
		// and a channel other than PICC.
		if(entity.isSupportEC() &&
				entity.getProcType() == EmvTransFlowEnum.FULL && entity.isDefaultEC() && !isFromPicc){
			LogUtils.debug("");
			cryptoType = 0xB;
		}

		//	快速支付模式
		if(entity.getProcType() == EmvTransFlowEnum.QPASS && isFromPicc){
			qpassMode = true;
		}

		//	b9c
		transType = entity.getB9C();
		// The B9C value can override the crypto type chosen above, including the EC value: 0x62,
		// 0x63 and 0x60 always map to 0x22, 0x23 and 0x21.
		switch (transType) {
			case (byte) 0x62:
				cryptoType = 0x22;
				break;
			case (byte) 0x63:
				cryptoType = 0x23;
				break;
			case (byte) 0x60:
				cryptoType = 0x21;
				break;
			case (byte) 0x17:
				// 执行完整流程时，调用底层交易类型改为0x26
				if(entity.getProcType() == EmvTransFlowEnum.FULL){
					cryptoType = 0x26;
				}
				break;
			default:
				break;
		}


		traceNo = padLeft(entity.getTraceNo(), 8, '0');
		transAmt = entity.getTransAmt();
		// Null or empty amounts are kept as they are; others are padded, so "100" becomes
		// "000000000100".
		if(!TextUtils.isEmpty(transAmt)) {
			transAmt = padLeft(entity.getTransAmt(), 12, '0');
		}

		cashbackAmt = entity.getCashbackAmt();
		if(!TextUtils.isEmpty(cashbackAmt)) {
			cashbackAmt = padLeft(entity.getCashbackAmt(), 12, '0');
		}

		transDate = padLeft(entity.getTransDate(), 6, '0');
		transTime = padLeft( entity.getTransTime(), 6, '0');
		merName = TextUtils.isEmpty(entity.getMerName()) ? "" : entity.getMerName();
		merId = padLeft(entity.getMerId(), 15, '0');
		termId = padLeft(entity.getTermId(), 8, '0');

		useSm2 = EmvAlgorithmTypeEnum.SM2.equals(entity.getAlgType());
		defaultEc = entity.isDefaultEC();

		return buildTlv();
	}

	/**
	 * Each field goes into a HashMap keyed by tag. A second put with an equal tag replaces the
	 * first, and the output order follows HashMap iteration, not insertion order.
	 */
	byte[] buildTlv(){
		Map<String, byte[]> tlvMap = new HashMap<String, byte[]>();

		tlvMap.put("", new byte[] { flowType });
		tlvMap.put("", new byte[] {  });
		tlvMap.put("", new byte[] { cryptoType });

		tlvMap.put("", new byte[] { transType });

		// Trimming writes back into the fields, so the builder keeps the trimmed values after the
		// call. Trace number, amounts, merchant id and terminal id keep their leftmost characters.
		traceNo = traceNo.substring(0, Math.min(8, traceNo.length()));
		tlvMap.put("", ByteUtils.hexString2ByteArray(traceNo));

		if( transAmt != null ) {
			transAmt = transAmt.substring(0, Math.min(12, transAmt.length()));
			tlvMap.put("", ByteUtils.hexString2ByteArray(transAmt));
		}

		if( cashbackAmt != null ) {
			cashbackAmt = cashbackAmt.substring(0, Math.min(12, cashbackAmt.length()));
			tlvMap.put("", ByteUtils.hexString2ByteArray(cashbackAmt));
		}

		//	日期/时间超长时保留右侧6位
		if (transDate.length() > 6)
			transDate = transDate.substring(transDate.length() - 6, transDate.length());

		tlvMap.put("", ByteUtils.hexString2ByteArray(transDate));

		// As with the date, only the rightmost six characters survive: "12345678" would become
		// "345678".
		if (transTime.length() > 6)
			transTime = transTime.substring(transTime.length() - 6, transTime.length());
		tlvMap.put("", ByteUtils.hexString2ByteArray(transTime));

		// The numeric fields above go through hexString2ByteArray, while the merchant name and
		// both ids are encoded as ASCII text.
		tlvMap.put("", ByteUtils.string2ASCIIByteArray(merName));

		merId = merId.substring(0, Math.min(15, merId.length()));
		tlvMap.put("", ByteUtils.string2ASCIIByteArray(merId));

		termId = termId.substring(0, Math.min(8, termId.length()));
		tlvMap.put("", ByteUtils.string2ASCIIByteArray(termId));

		tlvMap.put("", new byte[] {  });
		tlvMap.put("", new byte[] {  });
		tlvMap.put("", new byte[] {  });


		// tlv stays null if writing throws IOException, so parseEntity can return null for that
		// reason as well as for a null entity.
		byte[] tlv = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for(String tag: tlvMap.keySet()){
				byte[] dataT =  tlvMap.get(tag);
				if(dataT!=null)
					bos.write(ByteUtils.getTLVData(tag, dataT));
			}
			tlv = bos.toByteArray();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return tlv;
	}

	/**
	 * Pads only on the left and never shortens: padLeft("123", 8, '0') gives "00000123", null
	 * gives eight zeros, and a longer string comes back unchanged.
	 */
	private static String padLeft(String src, int len, char padChar){
		StringBuilder sb = new StringBuilder(src == null ? "" : src);
		while(sb.length() < len){
			sb.insert(0, padChar);
		}
		return sb.toString();
	}

}
