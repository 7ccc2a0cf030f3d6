/*
 * Parcelable record of one quick key, so it can travel in Intent extras and broadcasts. The
 * private Parcel constructor and writeToParcel handle the nine fields in one fixed order, and
 * CREATOR rebuilds instances through that constructor. The nested Intent is written with
 * writeParcelable and read back with the Intent class loader.
 */
package com.bravavik.netkey.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一键功能（FastKeyInfo表的一行）。nameResId/drawableResId是由FastKeyName/FastKeyDrawable列
 * 查到的R.string/R.drawable的id；parentId为0是顶层功能，否则是该id分组下的子项；
 * fastKeyType为0时直接启动intent。作为"FastKeyInfo"附加数据在广播中传递。
 */
public class FastKeyInfo implements Parcelable {

	private int id;
	private int nameResId;
	private int fastKeyType;
	private int drawableResId;
	private int orderNo;
	/**
	 * The label ToolItemClickListener passes to QuickActions.runFastKeyAction, so this text, not
	 * the id, picks the action a key runs.
	 */
	private String fastKeyChinese;
	private int parentId;
	private Intent intent;
	private String description;

	public FastKeyInfo() {
	}

	/**
	 * The reads must mirror writeToParcel field for field. A field added in one place but not the
	 * other shifts every later value, so reading orderNo would return the string's slot.
	 */
	private FastKeyInfo(Parcel in) {
		id = in.readInt();
		nameResId = in.readInt();
		fastKeyType = in.readInt();
		drawableResId = in.readInt();
		orderNo = in.readInt();
		fastKeyChinese = in.readString();
		parentId = in.readInt();
		// Intent's class loader lets readParcelable find the Intent class. A null intent written
		// by writeParcelable reads back as null.
		intent = in.readParcelable(Intent.class.getClassLoader());
		description = in.readString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNameResId() {
		return nameResId;
	}

	public void setNameResId(int nameResId) {
		this.nameResId = nameResId;
	}

	public int getFastKeyType() {
		return fastKeyType;
	}

	public void setFastKeyType(int fastKeyType) {
		this.fastKeyType = fastKeyType;
	}

	public int getDrawableResId() {
		return drawableResId;
	}

	public void setDrawableResId(int drawableResId) {
		this.drawableResId = drawableResId;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	public String getFastKeyChinese() {
		return fastKeyChinese;
	}

	public void setFastKeyChinese(String fastKeyChinese) {
		this.fastKeyChinese = fastKeyChinese;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here defines the format the private constructor reads back.
		dest.writeInt(id);
		dest.writeInt(nameResId);
		dest.writeInt(fastKeyType);
		dest.writeInt(drawableResId);
		dest.writeInt(orderNo);
		dest.writeString(fastKeyChinese);
		dest.writeInt(parentId);
		dest.writeParcelable(intent, flags);
		dest.writeString(description);
	}

	public static final Parcelable.Creator<FastKeyInfo> CREATOR = new Parcelable.Creator<FastKeyInfo>() {

		@Override
		public FastKeyInfo createFromParcel(Parcel source) {
			return new FastKeyInfo(source);
		}

		@Override
		public FastKeyInfo[] newArray(int size) {
			return new FastKeyInfo[size];
		}
	};

}
