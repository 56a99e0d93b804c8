/*
 * Binds a list of DoctorData to rows built from list_item. Each row shows the doctor's department,
 * falling back to the department name given to the constructor, along with the name, title and
 * skills text. The avatar is loaded asynchronously through Universal Image Loader. Each getView
 * call inflates a new row and fills it straight from the entry at that position.
 */
package com.wellebex.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.fragment.FlagImageView;
import com.wellebex.lib.util.ViewHolder;
import com.wellebex.medclientengine.object.DoctorData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class DoctorListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	Context c;
	List<DoctorData> data;
	/**
	 * Department label shown for doctors whose own department name is empty.
	 */
	String deptName;
	public DoctorListAdapter(Context c, List<DoctorData> data, String deptName) {
		mInflater = LayoutInflater.from(c);
		this.c=c;
		this.data = data;
		this.deptName=deptName;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.list_item, parent, false);
		ViewHolder h = new ViewHolder();
		h.label1 = (TextView) view.findViewById(R.id.cate_doc_sc1);
		h.label2 = (TextView) view.findViewById(R.id.cate_doc_name);
		h.label3 = (TextView) view.findViewById(R.id.cate_doc_skill);
		h.label4 = (TextView) view.findViewById(R.id.cate_doc_sc_content);

		h.image1 = (ImageView) view.findViewById(R.id.avatar);
		h.image1.setBackgroundResource(R.drawable.ic_avatar_default);
		String doctorIntroduction = h.label4.getText().toString();
		DoctorData doc = data.get(position);
		// When the skills text is empty, label4 keeps whatever text the list_item layout gives it.
		if(!TextUtils.isEmpty(doc.getGoogAt())){
			h.label4.setText(doc.getGoogAt());
		}
		// A doctor's own department wins, and the adapter-wide deptName is only the fallback.
		if(!TextUtils.isEmpty(doc.getDepName())){
			
			 h.label1.setText(doc.getDepName());
		}else{
			h.label1.setText(deptName);
		}
		
		h.label2.setText(doc.getName());
		String title = doc.getTitle();
		if (!TextUtils.isEmpty(title)) {
			h.label3.setText(title);
		}
		// Without an image URL the row keeps the default avatar background set above. The cast
		// requires the avatar view in list_item to be a FlagImageView. The flag is on for any
		// non-zero expert value. Images are decoded as RGB_565, scaled exactly, and cached in
		// memory but not on disk.
		if(!TextUtils.isEmpty(doc.getImage())){
		FlagImageView img = (FlagImageView) h.image1;
		img.setFlag(doc.getExpert() != 0);
		ImageLoader.getInstance().displayImage(
				doc.getImage(),
				img,
				new DisplayImageOptions.Builder()
						.bitmapConfig(Bitmap.Config.RGB_565)
						.imageScaleType(ImageScaleType.EXACTLY)
						.cacheInMemory(true).cacheOnDisk(false).build());
		}
		return view;
	}
}
