/*
 * Shows a list of discipline files as rows, each with a display name, an icon chosen from the file
 * name and a detail line with size and creation date. getView inflates a row only when the list
 * offers no reusable view, caches its child views in a ViewHolder stored as the row's tag, then
 * always calls configureViewHolder to rebind every field for the current position. The items list
 * is kept as passed, not copied, and is read on every call.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse;
import com.velsatro.vmobile.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class DisciplineFileAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ClassDisciplineFileListResponse.DisciplineFile> items;

	public DisciplineFileAdapter(Context context,
			List<ClassDisciplineFileListResponse.DisciplineFile> iitems) {
		this.items = iitems;
		this.inflater =
				(LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the item's hashCode, so items that are equal share an id.
		return items.get(position).hashCode();
	}

	
	/**
	 * Looks up the child views once per inflated row; the ids must exist in the layout from
	 * getLayoutToInflate, since findViewById returns null for a missing id.
	 */
	protected void initViewHolder(View container, ViewHolder viewHolder) {
		viewHolder.description = (TextView) container
				.findViewById(R.id.discipline_files_list_item_txt_description);
		viewHolder.fileTypeIcon = (ImageView) container.findViewById(R.id.file_type_icon);
		viewHolder.fileDetail = (TextView) container
				.findViewById(R.id.discipline_files_list_item_txt_detail);
		;
	}
	/**
	 * Matches a substring anywhere in the lower-cased name, not a suffix, and the first matching
	 * test wins: "Aula.PPTX" hits ".pp" and gets the presentation icon, and "slides.ppt.pdf" gets
	 * it too because ".pp" is tested before ".pdf". Names with none of the listed extensions fall
	 * back to the general icon; a null name throws NullPointerException at the first toLowerCase.
	 */
	private int getFileNameIcon(String fileName){
		if (fileName.toLowerCase().indexOf(".pp") != -1) {
			return R.drawable.file_type_ppt_icon;
		}
		if (fileName.toLowerCase().indexOf(".xl")  != -1) {
			return R.drawable.file_type_excel_icon;
		}
		if (fileName.toLowerCase().indexOf(".doc") != -1) {
			return R.drawable.file_type_word_icon;
		}
		if (fileName.toLowerCase().indexOf(".jpg") != -1
				|| fileName.toLowerCase().indexOf(".png") != -1
				|| fileName.toLowerCase().indexOf(".gif") != -1
				|| fileName.toLowerCase().indexOf(".bmp") != -1
				|| fileName.toLowerCase().indexOf(".jpeg")  != -1) {
			return R.drawable.file_type_image_icon;
		}
		if (fileName.toLowerCase().indexOf(".3gp") != -1
				|| fileName.toLowerCase().indexOf(".mp4") != -1
				|| fileName.toLowerCase().indexOf(".mpeg") != -1
				|| fileName.toLowerCase().indexOf(".h.264") != -1
				|| fileName.toLowerCase().indexOf(".mov")  != -1
				|| fileName.toLowerCase().indexOf(".m4v")  != -1) {
			return R.drawable.file_type_movie_icon;
		}
		
		if (fileName.toLowerCase().indexOf(".pdf")  != -1) {
			return R.drawable.file_type_pdf_icon;
		}
		return R.drawable.file_type_general_icon;
	}
	
	protected void configureViewHolder(ClassDisciplineFileListResponse.DisciplineFile disciplineFile,
			ViewHolder viewHolder, int position) {

		viewHolder.description.setText(disciplineFile
				.getFileNameUI());
		viewHolder.fileTypeIcon.setImageResource(getFileNameIcon(disciplineFile.getFileName()));
		

		// Each part is appended only when Util.isNull does not flag its value, so a file with a
		// date but no size yields text that starts with the newline. The date is parsed with the
		// ISO-like pattern and reprinted day first, without seconds.
		try {
			StringBuilder detailStrBuilder = new StringBuilder();
			SimpleDateFormat sdfParse =
					new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			SimpleDateFormat sdfParse2unPrint =
					new SimpleDateFormat("dd/MM/yyyy HH:mm");;
			
			if (!Util.isNull(disciplineFile.getFileSizeUI())){
				detailStrBuilder
					.append("Tamanho: ")
					.append(disciplineFile.getFileSizeUI());
			}
			if (!Util.isNull(disciplineFile.getFileCreatedDate())) {
				detailStrBuilder
						.append("\n Data: ")
						.append(sdfParse2unPrint.format(sdfParse
								.parse(disciplineFile.getFileCreatedDate())));
			}
			viewHolder.fileDetail.setText((CharSequence) (detailStrBuilder
					.toString()));

		} catch (ParseException e) {
			// If the date does not parse, the setText above is skipped, so a reused row keeps the
			// detail text of the file it showed before.
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View inflatedView, ViewGroup vieGroup) {
		ViewHolder viewHolder = null;
		View container = inflatedView;

		if (container == null) {
			viewHolder = new ViewHolder();
			// Passing the parent with attachToRoot false gives the row the parent's layout params
			// while leaving the adding to the list view.
			container =
					inflater.inflate(getLayoutToInflate(), vieGroup, false);
			container.setTag(viewHolder);
			initViewHolder(container, viewHolder);

		} else { // view já foi analisada apenas reutilize
			// A reused row carries the holder that was set as its tag when it was inflated here.
			viewHolder = (ViewHolder) container.getTag();
		}

		configureViewHolder(items.get(position), viewHolder, position);

		return container;
	}

	private class ViewHolder {
		private TextView description, fileDetail;
		private ImageView fileTypeIcon;
	}

	/**
	 * A subclass overriding this must supply a layout that has the three ids initViewHolder looks
	 * up.
	 */
	protected int getLayoutToInflate() {
		return R.layout.discipline_files_list_item;
	}
}
