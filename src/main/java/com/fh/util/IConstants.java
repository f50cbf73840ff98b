/*
 * Declares the program's shared constants as interface fields, which Java makes implicitly public,
 * static and final: integer codes for file kinds, waiting states, fragments, browse modes, service
 * commands and handler messages, plus string keys, tags, directory and file names, and a few
 * sizes. Every field except ROOT_PATH is a compile-time constant, so its value is copied into each
 * class that uses it, and those classes must be recompiled after a change.
 */
package com.fh.util;

import android.os.Environment;

public interface IConstants {
	/**
	 * REC_FILE and SOS_FILE, the FILE_IS_ codes and the WAITING_FOR_ codes all reuse 0, 1 and 2,
	 * so a value does not show which group it came from; keep each variable or switch to codes
	 * from a single group.
	 */
	int REC_FILE = 0;
	int SOS_FILE = 1;
	int FILE_IS_UNKNOWN = 0;
	int FILE_IS_PIC = 1;
	int FILE_IS_VIDEO = 2;
	int WAITING_FOR_THUMB = 0;
	int WAITING_FOR_DELETE = 1;
	int WAITING_FOR_DATA = 2;
	int COMPRESSION_RATIO = 8;
	int TIME_INTERVAL = 2000;
	/**
	 * 0x10D is the value right after MSG_CANCEL_THREAD_POOL and equals none of the MSG_ codes, so
	 * it can share a message handler with them without a clash.
	 */
	int CURRENT_DOWNLOAD_PROGRESS = 0x10D;
	int DELAY_FILE = 2;
	String ANDROID_DIR = "android";
	String FIRMWARE_DIR = "firmware";
	String KEY_DIR_PATH = "key_dir_path";
	String KEY_DIR_TYPE = "key_dir_type";
	String VERSION = "Version";
	String DOWNLOAD = "download";
	String RECORD = "record";
	String IMAGE = "image";
	String VIDEO = "video";
	String IS_DOWNLOAD_THUMBNAIL = "is_download_thumbnail";
	String THUMB = "thumb";
	String SOS_PREFIX = "SOS";
	String JPG_PREFIX = "JPG";
	String REC_PREFIX = "REC";
	String SELECTED_FILE_NAME = "selected_file_name";
	String REMOTE_FILE_NAME = "remote_file_name";
	String DEVICE_DIALOG_STATE = "device_dialog_state";
	int ALL_DIALOG_DISMISS = 3;

	int ARGS_SHOW_DIALOG = 0;
	int ARGS_DISMISS_DIALOG = 1;
	/**
	 * Read from the platform's external storage directory once, when the interface is first
	 * initialized, so later storage changes are not seen; unlike the other fields it is not
	 * inlined into callers.
	 */
	String ROOT_PATH = Environment.getExternalStorageDirectory().getPath();
	String INSIDE_FTP_HOST_NAME = "192.168.1.1";
	String INSIDE_FTP_USER_NAME = "FTPX";
	String INSIDE_FTP_PASSWORD = "12345678";
	String LIST_FTP_OPERATION = "list_ftp_operation";
	String KEY_FRAGMENT_TAG = "key_fragment_tag";
	String VIEW_FRONT = "front_view";
	String VIEW_REAR = "rear_view";
	int BROWSE_LOCAL_MODE = 0x5A5C;
	int BROWSE_DEV_MODE = 0x5A5B;
	int BROWSE_RECORD_MODE = 0x5A5D;
	String UPLOAD = "Upload";
	String SUB_THUMB = "Thumb";
	String KEY_ROOT_PATH_NAME = "key_root_path_name";
	String KEY_PATH_LIST = "path_list";
	String KEY_FILE_NAME = "KEY_file_name";
	String KEY_DATA = "key_data";
	String KEY_RES_ID = "key_res_id";
	String KEY_POSITION = "position";
	String TAKE_PHOTO_FLASH_SETTING = "take_photo_flash_setting";
	String KEY_SDCARD_STATE = "sdcard_state";
	String KEY_APP_VERSION = "app_version";
	String KEY_SPECIAL_STATE = "special_state";
	String KEY_GENERIC_STATE = "generic_state";
	String KEY_SERVICE_CMD = "service_command";
	String AUD_DEFAULT_NAME = "AUD_RECORD.pcm";
	String FRAGMENT_TAG_MENU = "menu_fragment";
	String FRAGMENT_TAG_DEVICE = "device_fragment";
	String FRAGMENT_TAG_SETTINGS = "settings_fragment";
	String FRAGMENT_TAG_BROWSE_FILE = "browse_file_fragment";
	String FRAGMENT_TAG_INSTRUCTIONS = "instructions_fragment";
	String KEY_DEVICE_CONNECTION_ERROR = "device_connection_error";
	String KEY_REJECT_CONNECTION = "reject_connection";
	String KEY_CLOSE_DEV_WIFI = "close_dev_wifi";
	String KEY_REQUEST_UI_DESCRIPTION = "request_ui_description";

	String PRODUCT_TYPE = "product_type";
	String DEVICE_FILES_UI_TYPE = "device_files_ui_type";

	/**
	 * The fragment ids run from 1 to 9 with no value repeated, though they are declared out of
	 * numeric order.
	 */
	int SETTING_FRAGMENT = 4;
	int ADD_DEVICE_FRAGMENT = 1;
	int PHOTO_VIEW_FRAGMENT = 7;
	int BROWSE_FILE_FEAGMENT = 2;
	int DEVICE_LIST_FRAGMENT = 3;
	int UPGRADE_FRAGMENT = 5;
	int DEV_PHOTO_FRAGMENT = 6;
	int VIDEO_PLAYER_FRAGMENT = 8;
	int ABOUT_FRAGMENT = 9;
	int BROWSER_REQUEST_CODE = 2001;
	int SERVICE_CMD_INIT_SOCKET = 1;
	int SERVICE_CMD_CLOSE_SOCKET = 2;
	int SERVICE_CMD_CLEAR_DEVICE_STATUS = 3;
	/**
	 * The MSG_ codes run consecutively from 0x100 to 0x10C, except MSG_CONNECT_SERVER, which sits
	 * below that range at 0x99.
	 */
	int MSG_CHANGE_TO_SUBDIR = 0x100;
	int MSG_CHANGE_TO_PARENT_DIR = 0x101;
	int MSG_UPDATE_UI = 0x102;
	int MSG_DELETE_SUCCESS = 0x103;
	int MSG_SHOW_MESSAGES = 0x104;
	int MSG_CONNECT_SERVER = 0x99;
	int MSG_DOWNLOAD = 0x105;
	int MSG_UPLOAD = 0x106;
	int MSG_DELETE = 0x107;
	int MSG_CREATE = 0x108;
	int MSG_RENAME = 0x109;
	int MSG_FTP_LOGOUT = 0x10A;
	int MSG_VIDEO_MESSAGE = 0x10B;
	int MSG_CANCEL_THREAD_POOL = 0x10C;
	String WIFI_PREFIX = "wifi_1080P_";
	String FTP_LOGIN_INFO = "login_info";
	String CURRENT_WIFI_SSID = "current_wifi_ssid";
	String KEY_REAR_CAMERA_PLUG_STATE = "rear_camera_plug_state";
	int DEFAULT_FTP_PORT = 21;
	int NETWORK_STATE_WIFI = 1;
	int NETWORK_STATE_MOBILE = 2;
	int NETWORK_STATE_NONE = 3;

	int ERROR_WIFI_PWD_ERROR = 0xEEE0;
	int NORMAL_SOCKET_DISCONNECT = 0x1048;
	String DOWNLOAD_LOCAL_PATH_NAME = "download_local_path_name";
	String ANDROID_VERSION = "android_version";
	int PAGE_ITEM_MAX = 15;
	/**
	 * Evaluates to 18, PAGE_ITEM_MAX plus 3, and follows any change to PAGE_ITEM_MAX.
	 */
	int PAGE_LIMIT_COUNT = PAGE_ITEM_MAX + 3;

	/**
	 * The product, 52,428,800, is computed in int and only then widened to long; it fits, but
	 * factors large enough to pass the int range would overflow before widening.
	 */
	long MIN_STORAGE_SPACE = 50 * 1024 * 1024; // 50MB
	String DEVICE_VERSION_INFO_NAME = "vermatch.txt";
	String DEVICE_VERSION_MSG = "device_version_msg";
}
