/*
 * Shows search results for one fixed keyword, fetched through HttpClient.searchQQMusic in pages of
 * 30, and lets the user play, collect, download or set a ringtone from a row. init starts the
 * first search, which clears the adapter and fills page one; onLoad, called by the auto-loading
 * list, appends later pages for the same queryKey. Both callbacks turn each result into a
 * SearchMusic.Song with a comma-joined artist string, a cover and two stream paths built from
 * AppConfig values, and drop a fixed set of title/artist pairs. A row tap hands the whole adapter
 * list to the play service, while the more button routes to collect, setRingtone or download.
 * Several actions may also show an ad, decided by a random draw below AppConfig.AD_POPUP_NUM.
 */
package com.syradex.mp3.downloader.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog.Builder;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.activity.BaseActivity;
import com.syradex.mp3.downloader.activity.SearchMusicActivity;
import com.syradex.mp3.downloader.adapter.OnMoreClickListener;
import com.syradex.mp3.downloader.adapter.SearchMusicAdapter;
import com.syradex.mp3.downloader.application.AppConfig;
import com.syradex.mp3.downloader.application.MusicApplication;
import com.syradex.mp3.downloader.enums.LoadStateEnum;
import com.syradex.mp3.downloader.executor.DownloadSearchedQQMusic;
import com.syradex.mp3.downloader.http.HttpCallback;
import com.syradex.mp3.downloader.http.HttpClient;
import com.syradex.mp3.downloader.listener.CheckNetListener;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.model.QQMusic;
import com.syradex.mp3.downloader.model.SearchMusic;
import com.syradex.mp3.downloader.model.SearchMusic.Song;
import com.syradex.mp3.downloader.utils.DbUtils;
import com.syradex.mp3.downloader.utils.FileUtils;
import com.syradex.mp3.downloader.utils.MusicUtils;
import com.syradex.mp3.downloader.utils.NetworkUtils;
import com.syradex.mp3.downloader.utils.ToastUtils;
import com.syradex.mp3.downloader.utils.ViewUtils;
import com.syradex.mp3.downloader.utils.binding.Bind;
import com.syradex.mp3.downloader.widget.AutoLoadListView;
import com.syradex.mp3.downloader.widget.AutoLoadListView.OnLoadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as the list's item-click and load-more listener and the adapter's more-button listener, all
 * registered on itself in init and setListener.
 */
public class TikTokMusicFragment extends BaseFragment
		implements OnItemClickListener, OnMoreClickListener, OnLoadListener {

	/**
	 * Request code passed to startActivityForResult in setRingtone and matched in
	 * onActivityResult, so the two uses must stay equal.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 1;
	@Bind(R.id.lv_search_music_list)
	private AutoLoadListView lvSearchMusic;
	private SearchMusicAdapter mAdapter;
	private View headView;
	@Bind(R.id.ll_loading)
	private LinearLayout llLoading;
	@Bind(R.id.ll_load_fail)
	private LinearLayout llLoadFail;
	@Bind(R.id.tv_un_search)
	private TextView tvUnSearch;
	/**
	 * Built once in init; only the second download choice shows and cancels it.
	 */
	private ProgressDialog mProgressDialog;
	@Bind(R.id.tv_go)
	private TextView tv_go;
	/**
	 * Keyword of the current search; onLoad reuses it so appended pages belong to the same query
	 * as the first page.
	 */
	private String queryKey = "";
	private ViewGroup container;
	private int adCount = 10;
	/**
	 * Drives the ad draw on row taps; the other ad checks create their own Random.
	 */
	private Random random = new Random();

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_search_music;
	}

	@Override
	protected void init() {
		mAdapter = new SearchMusicAdapter(getActivity());
		lvSearchMusic.setAdapter(mAdapter);
		// Scrolling to the end of the list calls onLoad for the next page.
		lvSearchMusic.setOnLoadListener(this);
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.loading));
		((TextView) llLoadFail.findViewById(R.id.tv_load_fail_text)).setText(R.string.search_empty);

		if (!TextUtils.isEmpty("抖音")) {
			// The keyword is stored before searching so later pages from onLoad ask for the same
			// query.
			queryKey = "抖音";
			searchMusic(queryKey);
		} else {
			tvUnSearch.setVisibility(View.VISIBLE);
			tvUnSearch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), SearchMusicActivity.class));
				}
			});
		}
	}

	@Override
	protected void setListener() {
		// Row taps go to onItemClick and adapter more buttons go to onMoreClick.
		lvSearchMusic.setOnItemClickListener(this);
		mAdapter.setOnMoreClickListener(this);
	}

	/**
	 * Requests page 1 with 30 results and replaces the adapter contents. A null or empty reply, or
	 * a failure, switches to the load-fail view, whose text init set to the empty-search message;
	 * otherwise the list view is shown.
	 */
	private void searchMusic(final String keyword) {
		HttpClient.searchQQMusic(1, 30, keyword, new HttpCallback<List<QQMusic>>() {
			@Override
			public void onSuccess(List<QQMusic> data) {
				if (data == null || data.size() == 0) {
					ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
				} else {
					ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);
					List<SearchMusic.Song> newList = new ArrayList<SearchMusic.Song>();
					for (int i = 0; i < data.size(); i++) {
						SearchMusic.Song song = new SearchMusic.Song();
						song.setSongid("" + data.get(i).getSongid());
						song.setSongmid(data.get(i).getSongmid());
						song.setSongname(data.get(i).getSongname());
						String artist_name = "";
						if (data.get(i).getSinger() != null && data.get(i).getSinger().size() > 0) {
							// Joins singer names with commas and no trailing comma: for singers A,
							// B, C the loop yields "A,", then "A,B,", then "A,B,C". With a null or
							// empty singer list the artist stays empty.
							for (int j = 0; j < data.get(i).getSinger().size(); j++) {
								if (j < data.get(i).getSinger().size() - 1) {
									artist_name = artist_name + data.get(i).getSinger().get(j).getName() + ",";
								} else {
									artist_name = artist_name + data.get(i).getSinger().get(j).getName();
								}
							}
						}
						song.setArtistname(artist_name);
						song.setAlbum_title(data.get(i).getAlbumname());
						song.setSongPic(
								"http://y.gtimg.cn/music/photo_new/T002R300x300M000" + data.get(i).getAlbummid() + ".jpg");
						// Both stream paths are built from the same songmid and differ only in the
						// M800 or M500 prefix; playback and the ringtone in this fragment use the
						// M500 path.
						song.setSongPathM800("http://dl.stream.qqmusic.qq.com/M800" + song.getSongmid() + ".mp3?vkey="
								+ AppConfig.V_KEY + "&guid=" + AppConfig.QQ_GUID + "&fromtag=1");
						song.setSongPathM500("http://dl.stream.qqmusic.qq.com/M500" + song.getSongmid() + ".mp3?vkey="
								+ AppConfig.V_KEY + "&guid=" + AppConfig.QQ_GUID + "&fromtag=1");
						// Skip these title/artist pairs
						if (("男儿当自强".equals(song.getSongname()) && "林子祥".equals(song.getArtistname()))
								|| ("我真的受伤了".equals(song.getSongname()) && "张学友".equals(song.getArtistname()))
								|| ("你瞒我瞒".equals(song.getSongname()) && "陈柏宇".equals(song.getArtistname()))
								|| ("深爱着你".equals(song.getSongname()) && "陈百强".equals(song.getArtistname()))) {
						} else {
							// The match uses the joined artist string, so a pair is dropped only
							// when the artist is exactly that single name.
							newList.add(song);
						}
					}
					// Clearing before addPage makes a new search replace the list rather than
					// extend it.
					mAdapter.clear();
					mAdapter.addPage(newList);
					lvSearchMusic.requestFocus();
					// The jump to the top is posted so it runs after this callback returns, not in
					// the middle of the adapter update.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							lvSearchMusic.setSelection(0);
						}
					});
					tvUnSearch.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFail(Exception e) {
				ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
			}
		});
	}

	/**
	 * Requests the page number the adapter reports, 30 results, for queryKey, and appends the
	 * rows. An empty reply only ends loading and leaves the list as it is; a failure also shows a
	 * toast. It never clears the adapter, so its row conversion and filtering must stay in step
	 * with searchMusic to keep rows consistent.
	 */
	@Override
	public void onLoad() {
		HttpClient.searchQQMusic(mAdapter.getPageNo(), 30, queryKey, new HttpCallback<List<QQMusic>>() {
			@Override
			public void onSuccess(List<QQMusic> data) {
				if (data == null || data.size() == 0) {
					lvSearchMusic.onLoadComplete();
				} else {
					ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);
					List<SearchMusic.Song> newList = new ArrayList<SearchMusic.Song>();
					for (int i = 0; i < data.size(); i++) {
						SearchMusic.Song song = new SearchMusic.Song();
						song.setSongid("" + data.get(i).getSongid());
						song.setSongmid(data.get(i).getSongmid());
						song.setSongname(data.get(i).getSongname());
						String artist_name = "";
						if (data.get(i).getSinger() != null && data.get(i).getSinger().size() > 0) {
							for (int j = 0; j < data.get(i).getSinger().size(); j++) {
								if (j < data.get(i).getSinger().size() - 1) {
									artist_name = artist_name + data.get(i).getSinger().get(j).getName() + ",";
								} else {
									artist_name = artist_name + data.get(i).getSinger().get(j).getName();
								}
							}
						}
						song.setArtistname(artist_name);
						song.setAlbum_title(data.get(i).getAlbumname());
						song.setSongPic(
								"http://y.gtimg.cn/music/photo_new/T002R300x300M000" + data.get(i).getAlbummid() + ".jpg");
						song.setSongPathM800("http://dl.stream.qqmusic.qq.com/M800" + song.getSongmid() + ".mp3?vkey="
								+ AppConfig.V_KEY + "&guid=" + AppConfig.QQ_GUID + "&fromtag=1");
						song.setSongPathM500("http://dl.stream.qqmusic.qq.com/M500" + song.getSongmid() + ".mp3?vkey="
								+ AppConfig.V_KEY + "&guid=" + AppConfig.QQ_GUID + "&fromtag=1");
						// Skip these title/artist pairs
						if (("男儿当自强".equals(song.getSongname()) && "林子祥".equals(song.getArtistname()))
								|| ("我真的受伤了".equals(song.getSongname()) && "张学友".equals(song.getArtistname()))
								|| ("你瞒我瞒".equals(song.getSongname()) && "陈柏宇".equals(song.getArtistname()))
								|| ("深爱着你".equals(song.getSongname()) && "陈百强".equals(song.getArtistname()))) {
						} else {
							newList.add(song);
						}

					}
					mAdapter.addPage(newList);
					// onLoadComplete is called on every path, so the list is released to ask for
					// another page.
					lvSearchMusic.onLoadComplete();
				}
			}

			@Override
			public void onFail(Exception e) {
				lvSearchMusic.onLoadComplete();
				ToastUtils.show(R.string.load_fail);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Removes the header offset: with one header, position 3 becomes index 2; position 0 stays
		// 0.
		final int index = (position > 0 && lvSearchMusic.getHeaderViewsCount() == 1) ? position - 1 : position;

		// Playback starts only if the network check calls next; the ad check below is scheduled
		// either way.
		NetworkUtils.checkWifiAndMobile(getActivity(), new CheckNetListener() {
			@Override
			public void next() {
				// The rows are copied here, on the main thread that adds and clears them.
				final List<SearchMusic.Song> songs = new ArrayList<>(mAdapter.getmData());
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// The list is disabled while the play queue is rebuilt so a second tap
						// cannot start another rebuild; onPostExecute enables it again.
						lvSearchMusic.setEnabled(false);
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						lvSearchMusic.setEnabled(true);
					}

					@Override
					protected Void doInBackground(final Void... params) {
						List<Music> musicList = new ArrayList<Music>();
						// Every loaded row becomes an online Music entry in adapter order, so
						// index picks the tapped row within the new queue.
						for (int j = 0; j < songs.size(); j++) {
							SearchMusic.Song song = songs.get(j);
							Music music = new Music();
							music.setType(Music.Type.ONLINE);
							music.setFrom(Music.From.QQ);
							music.setSong_id(Integer.parseInt(song.getSongid()));
							music.setSongmid(song.getSongmid());
							music.setArtist(song.getArtistname());
							music.setTitle(song.getSongname());
							music.setPath(song.getSongPathM500());
							music.setCoverPath(song.getSongPic());
							musicList.add(music);
						}
						// The list must be set before play(index), because the index refers to
						// this new list.
						getPlayService().setMusicList(musicList);
						getPlayService().play(index);
						return null;
					}

					
				}.execute();
			}
		});
		// Posted with zero delay on the current thread's looper, so it runs after the click
		// handling returns. nextInt throws if AD_POPUP_NUM is not positive; when it is at least 2,
		// the draw equals 1 with a chance of one in AD_POPUP_NUM.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (random.nextInt(AppConfig.AD_POPUP_NUM) == 1) {
					((BaseActivity) getActivity()).loadAD();
				}
			}
		}, 0);
	}

	@Override
	public void onMoreClick(int position) {
		// Item indexes follow the order of the search_music_dialog array: 0 collects, 1 sets the
		// ringtone, 2 downloads, and any other index does nothing, so reordering the array changes
		// which action runs.
		final SearchMusic.Song song = mAdapter.getmData().get(position);
		Builder builder = new Builder(getActivity());
		builder.setTitle(song.getArtistname() + " - " + song.getSongname());
		builder.setItems(R.array.search_music_dialog, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					collect(song);
					break;
				case 1:
					setRingtone(song);
					break;
				case 2:
					download(song);
					break;
				}
			}
		});
		builder.show();
	}

	private void share(Song song) {
	}

	/**
	 * On API 23 and up, without write-settings permission it opens the system screen for this
	 * package and returns, so the user must choose the action again after granting it.
	 */
	private void setRingtone(Song song) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.System.canWrite(getActivity())) { // 判断是否已经赋予权限
				ToastUtils.show("The ring tone cannot be set without permission. Please grant permission");
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
				startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
				return;
			}
		}

		// The dialog cannot be dismissed by the user, so it stays until the download reports
		// success or failure.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setTitle("Download it locally and set it up...");
		pd.setProgress(0);
		pd.setMax(100);
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.show();
		// Every file in the sound directory is deleted first, so only the newly downloaded
		// ringtone remains there.
		File[] soundFiles = new File(FileUtils.getSoundDir()).listFiles();
		for (int i = 0; i < soundFiles.length; i++) {
			if (soundFiles[i].exists()) {
				soundFiles[i].delete();
			}
		}
		// The file is saved in the sound directory under a fixed prefix followed by the song
		// title.
		HttpClient.downloadFile(song.getSongPathM500(), FileUtils.getSoundDir(), "音乐铃声_" + song.getSongname(),
				new HttpCallback<File>() {
					@Override
					public void onSuccess(File data) {
						pd.dismiss();
						// The ringer is set from the downloaded file after the dialog is closed.
						MusicUtils.setRinger(getActivity(), data);
					}

					@Override
					public void onProgress(float progress) {
						// Progress arrives as a fraction: 0.42 becomes 42 on the 0 to 100 bar.
						pd.setProgress((int) (progress * 100));
					}

					@Override
					public void onFail(Exception e) {
						ToastUtils.show("设置失败");
						pd.dismiss();
					}
				});
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (new Random().nextInt(AppConfig.AD_POPUP_NUM) == 1) {
					((BaseActivity) getActivity()).loadAD();
				}
			}
		}, 0);
	}

	/**
	 * Stores a favourite built only from the row's id, mid, title, artist and cover, tagged with
	 * the type "qq"; unlike the play queue it carries no stream path. The id is parsed as a long.
	 */
	private void collect(Song song) {
		Music music = new Music();
		music.setSong_id(Long.parseLong(song.getSongid()));
		music.setSongmid(song.getSongmid());
		music.setTitle(song.getSongname());
		music.setArtist(song.getArtistname());
		music.setSong_pic(song.getSongPic());
		music.setSong_type("qq");
		DbUtils.collect(music);
	}

	/**
	 * Offers two download choices in search_music_download order. Choice 0 starts
	 * DownloadSearchedQQMusic with 5 and reports only through toasts; choice 1 uses 8 and runs
	 * only when this package name contains ".pro_2".
	 */
	private void download(final Song song) {
		Builder builder = new Builder(getActivity());
		builder.setTitle(song.getArtistname() + " - " + song.getSongname());
		builder.setItems(R.array.search_music_download, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					new DownloadSearchedQQMusic(getActivity(), song, 5) {
						@Override
						public void onPrepare() {
						}

						@Override
						public void onExecuteSuccess(Void aVoid) {
							ToastUtils.show(getString(R.string.now_download, song.getSongname()));
						}

						@Override
						public void onExecuteFail(Exception e) {
							ToastUtils.show(R.string.unable_to_download);
						}
					}.execute();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (new Random().nextInt(AppConfig.AD_POPUP_NUM) == 1) {
								((BaseActivity) getActivity()).loadAD();
							}
						}
					}, 0);
					break;
				case 1:
					if (MusicApplication.CONTEXT.getPackageName().contains(".pro_2")) {
						new DownloadSearchedQQMusic(getActivity(), song, 8) {
							@Override
							public void onPrepare() {
								// onPrepare shows the shared dialog, and both completion callbacks
								// cancel it, so it closes on success and on failure alike.
								mProgressDialog.show();
							}

							@Override
							public void onExecuteSuccess(Void aVoid) {
								mProgressDialog.cancel();
								ToastUtils.show(getString(R.string.now_download, song.getSongname()));
							}

							@Override
							public void onExecuteFail(Exception e) {
								mProgressDialog.cancel();
								ToastUtils.show(R.string.unable_to_download);
							}
						}.execute();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (new Random().nextInt(AppConfig.AD_POPUP_NUM) == 1) {
									((BaseActivity) getActivity()).loadAD();
								}
							}
						}, 0);
					} else {
						// Outside that package, choice 1 tries to launch the pro package; any
						// exception from that launch opens its store page instead, with NEW_TASK
						// because the start uses the application context, and a failure there
						// shows a short toast.
						try {
							Intent intent = MusicApplication.CONTEXT.getPackageManager()
									.getLaunchIntentForPackage("com.syradex.mp3.downloader.pro_2");
							MusicApplication.CONTEXT.startActivity(intent);
						} catch (Exception e) {
							try {
								Toast toast = Toast.makeText(MusicApplication.CONTEXT, "仅支持Pro版本，请先去Play商店安装",
										Toast.LENGTH_LONG);
								toast.show();
								Uri uri = Uri.parse("market://details?id=" + "com.syradex.mp3.downloader.pro_2");
								Intent intent31 = new Intent(Intent.ACTION_VIEW, uri);
								intent31.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								MusicApplication.CONTEXT.startActivity(intent31);
							} catch (Exception e1) {
								Toast toast = Toast.makeText(MusicApplication.CONTEXT, "跳转失败", Toast.LENGTH_SHORT);
								toast.show();
							}
						}
					}

					break;
				}
			}
		});
		builder.show();
	}

	/**
	 * Only reports success after the permission screen; it does not resume setRingtone, so the
	 * user repeats the action.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_WRITE_SETTINGS
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.System.canWrite(getActivity())) {
				ToastUtils.show("Authorization is successful, please operate again to set the ring tone");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
