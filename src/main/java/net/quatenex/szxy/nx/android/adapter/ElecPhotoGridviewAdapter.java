/*
 * Shows a grid of students, one cell per StudentAndParent, with the student's name and a head icon
 * loaded from getHeadIcon() over a bundled default picture. Tapping a cell starts
 * ElecGrowPhotoDetailActivity for that student and passes the account id, the name and the class
 * id this adapter was built with. A new cell is inflated on each getView call.
 * notifyDataSetChanged(List) replaces the whole student list before refreshing.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.ElecGrowPhotoDetailActivity;
import net.quatenex.szxy.nx.android.entity.StudentAndParent;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;

public class ElecPhotoGridviewAdapter extends BaseAdapter{
	private Context context;
	//分配过来的数据
	private List<StudentAndParent> studentAndParentList;
	private String classId;

	public ElecPhotoGridviewAdapter(Context context,
			List<StudentAndParent> studentAndParentList,String classId) {
		super();
		this.context = context;
		this.studentAndParentList = studentAndParentList;
		this.classId = classId;
	}

	@Override
	public int getCount() {
		return studentAndParentList.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		
		//第二个参数设置为null，则在使用setLayoutParams的时候，没有效果
		view = LayoutInflater.from(context).inflate(R.layout.elec_photo_gridview_item, null);
		// Declared final so that the click listener below can capture the student at this exact
		// position.
		final StudentAndParent studentAndParent = studentAndParentList.get(position);
		
		ImageView itemImage = (ImageView) view.findViewById(R.id.headIcon);
		TextView itemText = (TextView) view.findViewById(R.id.name);
		RelativeLayout gridViewItemLayout = (RelativeLayout)view.findViewById(R.id.gridViewItemLayout);
		gridViewItemLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
					Intent intent = new Intent();
					// accountId and studentName come from the tapped student, while classId is the
					// same for every cell because it was fixed in the constructor.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra("accountId", studentAndParent.getAccountId());
					intent.putExtra("studentName", studentAndParent.getName());
					intent.putExtra("classId", classId);
					intent.setClass(context, ElecGrowPhotoDetailActivity.class);
					context.startActivity(intent);
				}

			
		
		});
		
		itemText.setText(studentAndParent.getName());
		// The default head picture is decoded again for every cell and is handed to the loader as
		// both bitmap arguments.
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_photo01);//获取默认头像
		AnBitmapUtilsFace.display(itemImage, studentAndParent.getHeadIcon(), bmp, bmp, false);
		
		return view;
	}
	
	public void notifyDataSetChanged(List<StudentAndParent> studentAndParentList) {
		this.studentAndParentList = studentAndParentList;
		super.notifyDataSetChanged();
	}
}
