/*
 * Shows a pager of photos picked for a chat, lets the user open a separate editor on the current
 * photo when only one is present, and sends all of them as photo messages. The activity reads a
 * list of file paths from its intent extras and hands it to EditSlideImageFragment, which owns
 * that list, the pager and the buttons. ImagePagerAdapter builds one ImageFragment per path, and
 * each one decodes its file; a failed decode closes the whole activity. When an edit comes back,
 * the fragment replaces the current path and swaps the list into the adapter, which rebuilds its
 * pages.
 */
package vn.briveren.ott.view.activity.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppResManager;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.utils.ImageUtils;
import vn.briveren.ott.utils.image.ImageResizer;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.jalvaro.core.move.asynchronous.InAppTask;
import vn.jalvaro.core.move.utilities.ToastUtils;

public class EditSlideImageActivity extends BaseActivity {
	/**
	 * Request code passed to startActivityForResult when opening EditImageActivity, and matched
	 * again in onActivityResult.
	 */
	public static final int START_EDIT_IMAGE = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.edit_image);
		
		ArrayList<String> images = null;
		Bundle args = getIntent().getExtras();
		if (args != null)
			images = args.getStringArrayList("image_paths");
		
		// finish() does not return from onCreate, so the fragment transaction below still runs
		// with whatever list was read.
		if (images == null || images.size() == 0)
			finish();
		
		FragmentManager fm = getSupportFragmentManager();
		
		// The fragment is placed straight into the window's content root, since the activity sets
		// no layout of its own.
		fm.beginTransaction()
		.add(android.R.id.content, EditSlideImageFragment.newInstance(images))
		.commit();	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button closes the screen, and the item is still passed to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}

	public static class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<String> images = new ArrayList<>();
		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> images) {
			super(fm);
			this.images = images;
		}
		
		public void swapData(ArrayList<String> images) {
			this.images = images;
			notifyDataSetChanged();
		}
		
		@Override
		public Fragment getItem(int position) {
			return ImageFragment.newInstance(images.get(position));
		}
		@Override
		public int getCount() {
			// A null list yields zero pages instead of throwing.
			return images == null ? 0 : images.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the ViewPager drop and recreate every page on
			// notifyDataSetChanged, so an edited path reaches a freshly built ImageFragment
			// instead of the cached one.
			return POSITION_NONE;
		}
	} 
	
	public static class ImageFragment extends Fragment {
		private ImageView mImage;
		private Bitmap editImage;
		
		public static ImageFragment newInstance(String imagePath) {
			ImageFragment imageFragment = new ImageFragment();
			
			Bundle args = new Bundle();
			args.putString("image_path", imagePath);
			imageFragment.setArguments(args);
			return imageFragment;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mImage = (ImageView) inflater.inflate(R.layout.edit_slide_image_item, container, false);
			return mImage;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			String path = "";
			Bundle args = getArguments();
			if (args != null)
				path = args.getString("image_path");
			
			File imageFile = new File(path);
			Uri uri = Uri.fromFile(imageFile);
			AppLog.tagApp().d("Image path: " + path);
			AppLog.tagApp().d("Image uri: " + uri);
		    
		    try {
		    	// Decodes from a file Uri with sampling and rotation handling; an IOException is
		    	// only printed and leaves editImage null.
		    	editImage = ImageUtils.handleSamplingAndRotationBitmap(getContext(), uri);
		    } catch (IOException e) {
		    	e.printStackTrace();
		    }
		    // A failed decode shows a toast and finishes the host activity, closing the whole
		    // editor rather than just this page.
		    if (editImage == null) {
		    	ToastUtils.showShortToast(getActivity(), R.string.error_pick_photo);
		    	getActivity().finish();
		    }
			
			mImage.setImageBitmap(editImage);
		}
		
		/**
		 * Decodes the file at the screen width and height through ImageResizer, returning null
		 * when the path is null.
		 */
		private Bitmap getBitmap(String image) {
			AppLog.tagApp().d("Image: " + image);
			if (image == null)
				return null;
			return ImageResizer.decodeSampleBitmapFromFileARGB(image, AppResManager.getInstance().getScreenWidth(), AppResManager.getInstance().getScreenHeight());
		}
		
	} 
	
	public static class EditSlideImageFragment extends BaseFragment implements View.OnClickListener {
		private ArrayList<String> images = new ArrayList<String>();
		private ViewPager mImagePager;
		private ImagePagerAdapter mPagerAdapter;
		private ImageButton mCancel, mDone;
		private TextView mEdit;
		
		public static EditSlideImageFragment newInstance(ArrayList<String> images) {
			EditSlideImageFragment fragment = new EditSlideImageFragment();
			Bundle args = new Bundle();
			args.putStringArrayList("image_paths", images);
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.edit_slide_image, container, false);
			
			mImagePager = (ViewPager) view.findViewById(R.id.edit_slide_image_pager);
			mCancel = (ImageButton) view.findViewById(R.id.edit_slide_image_cancel);
			mDone = (ImageButton) view.findViewById(R.id.edit_slide_image_done);
			mEdit = (TextView) view.findViewById(R.id.edit_slide_image_edit);
			
			return view;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if (getArguments() != null)
				images = getArguments().getStringArrayList("image_paths");

			if (images != null && images.size() > 0)
				((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle("1/" + images.size());
			// With more than one photo the Edit action is hidden, so editing is offered only for a
			// single photo.
			if (images.size() > 1) {
				mEdit.setVisibility(View.GONE);
			}
			// The adapter receives the same list object this fragment holds, so changes made in
			// onActivityResult are seen by both.
			mPagerAdapter = new ImagePagerAdapter(getFragmentManager(), images);
			// Keeps one page on each side of the current one alive.
			mImagePager.setOffscreenPageLimit(1);
			mImagePager.setAdapter(mPagerAdapter);
			mCancel.setOnClickListener(this);
			mDone.setOnClickListener(this);
			mEdit.setOnClickListener(this);

			mImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override public void onPageScrolled(int i, float v, int i2) { }

				@Override
				public void onPageSelected(int i) {
					// Page indices are zero-based while the subtitle is one-based: index 2 of 5
					// photos shows "3/5".
					if (images != null && images.size() > 0)
						((AppCompatActivity)getActivity()).getSupportActionBar()
							.setSubtitle((i + 1) + "/" + images.size());
				}

				@Override public void onPageScrollStateChanged(int i) { }
				
			});
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.edit_slide_image_cancel:
					getActivity().finish();
					break;
				
				case R.id.edit_slide_image_done:
					send();
					break;
				
				case R.id.edit_slide_image_edit:
					Intent intent = new Intent(getActivity(), EditImageActivity.class);
					// The editor receives the path of the page currently shown.
					intent.putExtra("image_path", images.get(mImagePager.getCurrentItem()));
					startActivityForResult(intent, START_EDIT_IMAGE);
					break;
			}
		}
		
		private void send() {
			AppLog.tagApp().d("SEND: " + images.size() + " photo");
			// Sending runs on the chat executor, off the main thread; each path is sent in list
			// order, and onPostExecute closes the activity once every call has returned.
			new InAppTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					for (int i = 0; i < images.size(); i++)
						ChatManager.getInstance().sendPhotoMessage(images.get(i), getContext(), false);
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					getActivity().finish();
				}
			}.executeOnExecutor(InAppTask.CHAT_THREAD_EXECUTOR);
			
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only a successful result for this request code is handled; the new path is read from
			// the returned extras.
			if (requestCode == START_EDIT_IMAGE && resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String imagePath = bundle.getString("image_path");
				AppLog.tagApp().d("image_path: " + imagePath);
				if (!TextUtils.isEmpty(imagePath)) {
					// Overwrites the path at the current page index; swapData then forces every
					// page to reload, so the edited image is the one displayed and later sent.
					images.set(mImagePager.getCurrentItem(), imagePath);
					mPagerAdapter.swapData(images);
				}
			}
		}
	} 
	
}
