package ws.cysano.im.ui.passwordmanager;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.core.AppState;
import app.core.callback.LocalCrypto;
import app.model.net.AppPaths;
import app.passwordui.listeners.ChangeTrackingWatcher;
import app.passwordui.listeners.ClearTextClickListener;
import app.passwordui.listeners.DatePickerTouchListener;
import app.passwordui.listeners.EditClickListener;
import app.passwordui.listeners.EditFocusHandler;
import app.passwordui.listeners.EditFocusListener;
import app.passwordui.listeners.EditTouchListener;
import app.passwordui.listeners.PasswordConfirmListener;
import app.passwordui.listeners.PasswordNameFilter;
import app.passwordui.listeners.PasswordSyncThread;
import app.passwordui.listeners.PasswordTextWatcher;
import app.passwordui.listeners.PhotoGalleryListener;
import app.telvivex.db.RecordDao;
import app.ui.dialog2.CustomDialog;
import app.util.ClickGuard;
import app.util.DateTextUtil;
import app.util.FileIntents;
import app.util.Logger;
import app.util.TelviVexUtils;

import ws.cysano.im.ui.passwordmanager.bean.PasswordItem;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * One entry of the password manager ("item"; "isEdit" opens it for editing, as for a new entry
 * with id -1): its title, its fields (labels from the entry's column array; "_h" hidden, "_d"
 * notes, "_w" website, "_p" photos) and its photos, kept encrypted. Saving or deleting returns
 * RESULT_OK, so the list reloads. Each field is stored as a row under the entry (RecordDao), its
 * name holding the label and the value on two lines.
 */
public class PasswordDetalisActivity extends BaseActivity implements View.OnClickListener {
	public static final int REQUEST_COLUMN = 1;
	public static final int REQUEST_PHOTO_MENU = 2;
	public static final int REQUEST_PICK = 3;
	public static final int REQUEST_CAMERA = 4;

	/** The photo being stored: path is the plain copy, name the encrypted file written from it. */
	public static PhotoFile currentFile;

	public static class PhotoFile {
		public String path;
		public String name;
	}

	public PasswordItem entry;
	public boolean editMode;
	public String[] columnLabels;
	public List<PasswordItem> fields = new ArrayList<PasswordItem>();
	public List<String> photos = new ArrayList<String>();
	public String photoDir;
	public String cameraFile;
	public int year;
	public int month;
	public int day;
	public EditText titleEdit;
	public LinearLayout fieldsLayout;
	public LinearLayout photosLayout;
	public photogallery.IOnItemClickListener photoListener = new PhotoGalleryListener(this);

	public static EditText getEditText(PasswordDetalisActivity activity) {
		return activity.titleEdit;
	}

	public static boolean isEditMode(PasswordDetalisActivity activity) {
		return activity.editMode;
	}

	public static void setYear(PasswordDetalisActivity activity, int year) {
		activity.year = year;
	}

	public static void setMonth(PasswordDetalisActivity activity, int month) {
		activity.month = month;
	}

	public static void setDay(PasswordDetalisActivity activity, int day) {
		activity.day = day;
	}

	public static int getYear(PasswordDetalisActivity activity) {
		return activity.year;
	}

	public static int getMonth(PasswordDetalisActivity activity) {
		return activity.month;
	}

	public static int getDay(PasswordDetalisActivity activity) {
		return activity.day;
	}

	/** Whether the picked date (month 1 to 12) exists, e.g. not February 30. */
	public static boolean isValidDate(PasswordDetalisActivity activity, int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.setLenient(false);
		calendar.clear();
		calendar.set(year, month - 1, day);
		try {
			calendar.getTime();
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** The entry's field names, without their type suffix. */
	public static String[] getColumnNames(PasswordDetalisActivity activity) {
		String[] names = new String[activity.columnLabels.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = activity.columnLabels[i].split("_")[0];
		}
		return names;
	}

	/** Hidden and restricted fields take printable ASCII only (no line breaks, no emoji). */
	public static boolean isInvalidInput(PasswordDetalisActivity activity, String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x20 || c > 0x7e) {
				return true;
			}
		}
		return false;
	}

	/** The show/hide mark of a hidden field is there while it holds text and is only viewed. */
	public static boolean shouldShowPasswordIcon(PasswordDetalisActivity activity, String text) {
		return !activity.editMode && !DateTextUtil.isEmpty(text);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_detalis);
		entry = getIntent().getParcelableExtra("item");
		if (entry == null) {
			entry = new PasswordItem();
			entry.id = -1;
		}
		editMode = getIntent().getBooleanExtra("isEdit", false);
		int arrayId = entry.columnsArrayId != 0 ? entry.columnsArrayId
				: "password_icon_qitacustom".equals(entry.iconName) ? R.array.password_account_common_default
				: R.array.password_idcard_other_default;
		columnLabels = getResources().getStringArray(arrayId);
		photoDir = AppPaths.documentsPath + "/" + userId() + "/password/" + (entry.id > 0 ? entry.id : "new");
		if (entry.id <= 0) {
			// Photos left by a new entry that was never saved.
			File[] stale = new File(photoDir).listFiles();
			for (int i = 0; stale != null && i < stale.length; i++) {
				stale[i].delete();
			}
		}

		titleEdit = (EditText) findViewById(R.id.et_title);
		titleEdit.setText(!DateTextUtil.isEmpty(entry.name) ? entry.name : entry.title);
		titleEdit.addTextChangedListener(new ChangeTrackingWatcher(this));
		fieldsLayout = (LinearLayout) findViewById(R.id.ll_fields);
		photosLayout = (LinearLayout) findViewById(R.id.ll_photos);
		int[] buttons = {R.id.iv_back, R.id.btn_edit, R.id.btn_add_column, R.id.btn_add_photo, R.id.btn_delete};
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.iv_clear).setOnClickListener(new ClearTextClickListener(this));
		loadFields();
		loadPhotos();
		showMode();
	}

	public final String userId() {
		return String.valueOf(AppState.getInstance().getUserId());
	}

	/** A saved entry's rows, or for a new one a field per label of its column array. */
	public final void loadFields() {
		fields.clear();
		if (entry.id > 0) {
			for (PasswordItem row : RecordDao.queryRecords(userId(), entry.id, entry.id, this)) {
				String stored = row.name == null ? "" : row.name;
				int split = stored.indexOf('\n');
				addField(split < 0 ? stored : stored.substring(0, split), split < 0 ? "" : stored.substring(split + 1),
						row.categoryId).id = row.id;
			}
		} else {
			for (int i = 0; i < columnLabels.length; i++) {
				if (!columnLabels[i].endsWith("_p")) {
					addField(columnLabels[i], "", i);
				}
			}
		}
	}

	public final PasswordItem addField(String label, String value, int columnIndex) {
		PasswordItem field = new PasswordItem();
		String[] parts = label.split("_");
		String type = parts.length > 1 ? parts[1] : "";
		field.title = label;
		field.name = parts[0];
		field.value = value;
		field.columnIndex = columnIndex;
		field.hasHidden = "h".equals(type) ? 1 : 0;
		field.hasDetail = "d".equals(type) ? 1 : 0;
		field.hasWebsite = "w".equals(type) ? 1 : 0;
		field.restrictInput = field.hasHidden;
		fields.add(field);
		return field;
	}

	public final void loadPhotos() {
		photos.clear();
		File[] files = new File(photoDir).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				photos.add(file.getAbsolutePath());
			}
		}
	}

	/** Rebuilds the rows and the photo strip for the current mode. */
	public final void showMode() {
		((android.widget.Button) findViewById(R.id.btn_edit)).setText(editMode ? R.string.save : R.string.edit);
		titleEdit.setEnabled(editMode);
		findViewById(R.id.iv_clear).setVisibility(editMode ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_add_column).setVisibility(editMode ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_add_photo).setVisibility(editMode ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_delete).setVisibility(entry.id > 0 ? View.VISIBLE : View.GONE);
		fieldsLayout.removeAllViews();
		for (PasswordItem field : fields) {
			fieldsLayout.addView(buildRow(field));
		}
		showPhotoStrip();
	}

	public final View buildRow(PasswordItem field) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		EditText nameEdit = new EditText(this);
		nameEdit.setText(field.name);
		nameEdit.setEnabled(editMode);
		nameEdit.addTextChangedListener(new PasswordTextWatcher(this, true, field, true, false, nameEdit));
		row.addView(nameEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));

		final EditText valueEdit = new EditText(this);
		boolean hidden = field.hasHidden == 1;
		if (hidden) {
			valueEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (field.hasDetail == 1) {
			valueEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}
		valueEdit.setText(field.value);
		row.addView(valueEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
		final ImageView eye = new ImageView(this);
		eye.setId(R.id.iv_password);
		eye.setVisibility(shouldShowPasswordIcon(this, field.value) && hidden ? View.VISIBLE : View.GONE);
		eye.setBackgroundResource(R.drawable.icon_password);
		eye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows or hides the hidden value (144 is a visible password).
				boolean shown = valueEdit.getInputType() == 144;
				valueEdit.setInputType(shown ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : 144);
				eye.setBackgroundResource(shown ? R.drawable.mima_xianshi : R.drawable.mima_buxianshi);
			}
		});
		row.addView(eye, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		valueEdit.addTextChangedListener(new PasswordTextWatcher(this, false, field, true, hidden, valueEdit));

		if (!editMode) {
			// Viewing: the value can be read and copied but not changed, and no keyboard opens.
			valueEdit.setFilters(new InputFilter[]{new PasswordNameFilter(this, field)});
			valueEdit.setOnTouchListener(new EditTouchListener(this, valueEdit));
			valueEdit.setOnFocusChangeListener(new EditFocusListener(this, valueEdit));
			valueEdit.setOnClickListener(new EditClickListener(this, valueEdit));
		} else if (field.name.startsWith("Expiry date")) {
			valueEdit.setOnTouchListener(new DatePickerTouchListener(this, valueEdit));
			valueEdit.setOnFocusChangeListener(new EditFocusHandler(this, valueEdit));
		}
		return row;
	}

	public final void showPhotoStrip() {
		photosLayout.removeAllViews();
		int size = (int) (80 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < photos.size(); i++) {
			final int position = i;
			ImageView thumb = new ImageView(this);
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			thumb.setImageBitmap(decodePhoto(photos.get(i), size));
			thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photoListener.onItemClick(position);
				}
			});
			thumb.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					photoListener.onItemDelete(position);
					return true;
				}
			});
			photosLayout.addView(thumb, new LinearLayout.LayoutParams(size, size));
		}
	}

	/** The encrypted photo decrypted to the cache, scaled to about maxSize pixels. */
	public final Bitmap decodePhoto(String encrypted, int maxSize) {
		File plain = new File(getCacheDir(), "password_photo");
		if (!new LocalCrypto().decryptFileWithId(encrypted, plain.getAbsolutePath(), AppState.getInstance().getUserId())) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(plain.getAbsolutePath(), options);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / Math.max(1, maxSize));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(plain.getAbsolutePath(), options);
		plain.delete();
		return bitmap;
	}

	public void showPhoto(int position) {
		if (position < 0 || position >= photos.size()) {
			return;
		}
		ImageView image = new ImageView(this);
		image.setImageBitmap(decodePhoto(photos.get(position), getResources().getDisplayMetrics().widthPixels));
		new AlertDialog.Builder(this).setView(image).setPositiveButton(R.string.ok, null).show();
	}

	public void deletePhoto(int position) {
		if (position < 0 || position >= photos.size()) {
			return;
		}
		new File(photos.remove(position)).delete();
		showPhotoStrip();
	}

	/**
	 * The photo menu's choice once its permission is there: 0 a photo, 1 a hidden photo (both
	 * picked from the device's images), 2 a new picture from the camera.
	 */
	public void onConfirmed(int position) {
		if (position == 2) {
			File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "password_camera.jpg");
			cameraFile = file.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileIntents.getFileUri(this, file));
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, REQUEST_CAMERA);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK);
		}
	}

	public final void askPermission(int choice) {
		String[] permissions = choice == 2 ? new String[]{Manifest.permission.CAMERA}
				: new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
		if (requestPermission(PasswordDetalisActivity.class.getSimpleName(), "photo", true, permissions,
				new PasswordConfirmListener(this, choice))) {
			onConfirmed(choice);
		}
	}

	/** Encrypts the plain copy into the entry's photo folder (PasswordSyncThread). */
	public final void storePhoto(String plainPath) {
		new File(photoDir).mkdirs();
		PhotoFile file = new PhotoFile();
		file.path = plainPath;
		file.name = photoDir + "/" + System.currentTimeMillis();
		currentFile = file;
		photos.add(file.name);
		final PasswordSyncThread sync = new PasswordSyncThread(this);
		final String plain = plainPath;
		// Encrypted off the UI thread; the strip shows the photo once it is written.
		new Thread(new Runnable() {
			@Override
			public void run() {
				sync.run();
				new File(plain).delete();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showPhotoStrip();
					}
				});
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_COLUMN:
				// The column picked on PasswordAddColumnsActivity becomes a new empty field.
				PasswordItem column = data == null ? null : (PasswordItem) data.getParcelableExtra("item");
				if (column != null && column.hasPhoto == 0) {
					String[] all = getResources().getStringArray(R.array.password_columns);
					int index = column.cellIndex >= 0 && column.cellIndex < all.length ? column.cellIndex : 0;
					addField(column.cellIndex >= 0 && column.cellIndex < all.length ? all[index] : String.valueOf(column.title),
							"", index);
					showMode();
				}
				break;
			case REQUEST_PHOTO_MENU:
				String result = data == null ? null : data.getStringExtra("result");
				if ("choosePhoto".equals(result)) {
					askPermission(0);
				} else if ("chooseHiddenPhoto".equals(result)) {
					askPermission(1);
				} else if ("takePhoto".equals(result)) {
					askPermission(2);
				}
				break;
			case REQUEST_PICK:
				if (data != null && data.getData() != null) {
					String copy = copyToCache(data.getData());
					if (copy != null) {
						storePhoto(copy);
					}
				}
				break;
			case REQUEST_CAMERA:
				if (cameraFile != null && new File(cameraFile).exists()) {
					storePhoto(cameraFile);
				}
				break;
			default:
				break;
		}
	}

	public final String copyToCache(Uri uri) {
		File copy = new File(getCacheDir(), "password_pick");
		try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			return copy.getAbsolutePath();
		} catch (Exception e) {
			Logger.error("PasswordDetalisActivity", "copyToCache: " + e.getMessage());
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		if (ClickGuard.isFastClick(400L)) {
			return;
		}
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_edit:
				if (editMode) {
					save();
				} else {
					editMode = true;
					showMode();
				}
				break;
			case R.id.btn_add_column:
				startActivityForResult(new Intent(this, PasswordAddColumnsActivity.class), REQUEST_COLUMN);
				break;
			case R.id.btn_add_photo:
				startActivityForResult(new Intent(this, PasswordAddPhotoActivity.class), REQUEST_PHOTO_MENU);
				break;
			case R.id.btn_delete:
				confirmDelete();
				break;
			default:
				break;
		}
	}

	/** Writes the entry and its fields; a new entry's photos move to its own folder. */
	public final void save() {
		TelviVexUtils.hideKeyboard(this, titleEdit);
		String title = titleEdit.getText().toString().trim();
		entry.name = !DateTextUtil.isEmpty(title) ? title : entry.name;
		// A cleared title shows the name kept, as the screen shows it when opened again.
		titleEdit.setText(!DateTextUtil.isEmpty(entry.name) ? entry.name : entry.title);
		if (entry.parentId <= 0) {
			entry.parentId = entry.categoryId;
		}
		boolean isNew = entry.id <= 0;
		int id = RecordDao.saveItem(entry, userId(), this);
		if (id <= 0) {
			Logger.error("PasswordDetalisActivity", "save: the entry was not written");
			return;
		}
		entry.id = id;
		for (PasswordItem field : fields) {
			PasswordItem row = new PasswordItem();
			row.id = field.id;
			row.parentId = id;
			row.categoryId = field.columnIndex;
			String[] parts = field.title.split("_");
			row.name = (field.name == null ? "" : field.name) + (parts.length > 1 ? "_" + parts[1] : "")
					+ "\n" + (field.value == null ? "" : field.value);
			field.id = RecordDao.saveItem(row, userId(), this);
		}
		if (isNew) {
			String dir = AppPaths.documentsPath + "/" + userId() + "/password/" + id;
			if (new File(photoDir).renameTo(new File(dir))) {
				photoDir = dir;
				loadPhotos();
			}
		}
		setResult(RESULT_OK, new Intent());
		editMode = false;
		showMode();
	}

	public final void confirmDelete() {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.warning);
		dialog.showMessageResource(R.string.screens_password_delete_confirm);
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordDao.deleteItem(entry, userId(), PasswordDetalisActivity.this);
				File[] files = new File(photoDir).listFiles();
				if (files != null) {
					for (File file : files) {
						file.delete();
					}
				}
				new File(photoDir).delete();
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
		dialog.show();
	}
}
