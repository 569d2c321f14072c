/*
 * Downloads audio items one at a time. enqueue adds an item to an insertion-ordered pending map
 * keyed by id; when no download is running, the oldest entry goes to a NoHttp download queue with
 * this object as listener. The listener callbacks drive the loop. onFinish saves a record to the
 * FinalDb table and posts it on the event bus. onDownloadError and onCancel drop the item. Each of
 * these three clears the running flag and starts the next pending entry, and currentAudioId ties
 * every callback to its entry.
 */
package unnamed;

import android.util.Log;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAudio;
import com.dalritro.ierp.bean.crazyenglish.TBLCZAudio;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class AudioDownloadManager implements DownloadListener {
    private static final String TAG = "pm";
    private DownloadRequest downloadRequest;
    private FileManager storage;
    /**
     * Insertion order lets startNextDownload take the oldest item. Re-enqueuing the same id
     * replaces the value but keeps its original position.
     */
    private Map<String, CrazyEnglishAudio> pendingAudios;
    private DownloadQueue downloadQueue;
    private CacheDatabase cacheDatabase;
    private FinalDb finalDb;
    private String currentAudioId;
    /**
     * True from startDownload until a finish, error, or cancel callback; enqueue only starts a
     * download when it is false.
     */
    private boolean downloading;
    private static AudioDownloadManager instance;

    public static AudioDownloadManager getInstance() {
        if (instance == null) {
            instance = new AudioDownloadManager();
        }
        return instance;
    }

    /**
     * If FileManager construction throws, storage stays null for the lifetime of the singleton.
     */
    private AudioDownloadManager() {
        try {
            storage = new FileManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        pendingAudios = new LinkedHashMap<>();
        cacheDatabase = CacheDatabase.getInstance(MyApplication.getInstance());
        finalDb = cacheDatabase.getDb();
        downloadQueue = NoHttp.newDownloadQueue();
        downloading = false;
    }


    public List<TBLCZAudio> getDownloadedAudios() {
        if (finalDb != null) {
            return finalDb.findAll(TBLCZAudio.class);
        } else {
            return new ArrayList<>();
        }
    }


    /**
     * While another download runs, the item only waits in the map and is picked up once earlier
     * entries finish.
     */
    public void enqueue(CrazyEnglishAudio audio) {
        String audioId = String.valueOf(audio.getId());
        pendingAudios.put(audioId, audio);
        if (!downloading) {
            startNextDownload();
        }
    }

    /**
     * Runs on a new thread. Each item's file is deleted before its row, and an exception stops the
     * loop silently, leaving later items in place.
     */
    public void deleteAudios(final List<TBLCZAudio> audios) {
        new Thread() {
            @Override
            public void run() {
                try {
                    for (TBLCZAudio audio : audios) {
                        String filePath = storage.getCrazyEnglishPath() + audio.getName();
                        storage.deleteFilePath(filePath);
                        finalDb.delete(audio);
                    }
                } catch (Exception e) {}
            }
        }.start();
    }

    private void startDownload(CrazyEnglishAudio audio) {
        // The item is already in the map when this is called from startNextDownload, so the put
        // only refreshes its value.
        currentAudioId = String.valueOf(audio.getId());
        pendingAudios.put(currentAudioId, audio);
        String url = audio.getServerUrl() +"/ce/downloadAudio.json?id=" + audio.getId();
        audio.setAudioDownloadUrl(url);
        downloadRequest = NoHttp.createDownloadRequest(
                url,
                RequestMethod.GET,
                storage.getCrazyEnglishPath(),
                audio.getFilename(), true, true);
        downloadRequest.setTag(audio.getId());
        // The 0 is the 'what' code passed back to every listener callback.
        downloadQueue.add(0, downloadRequest, this);
        downloading = true;
    }

    private void finishCurrent() {
        downloading = false;
        // If no entry matches currentAudioId, nothing is saved, but the next download is still
        // started.
        CrazyEnglishAudio audio = pendingAudios.get(currentAudioId);
        if (audio != null) {
            //保存到已下载数据库
            TBLCZAudio tblczAudio = new TBLCZAudio();
            tblczAudio.setAlbumId(audio.getCrazyEnglishId());
            tblczAudio.setAudioId(String.valueOf(audio.getId()));
            tblczAudio.setDownloadUrl(audio.getAudioDownloadUrl());
            tblczAudio.setImageUrl("");
            tblczAudio.setLenght(audio.getLength());
            tblczAudio.setSize(audio.getSize());
            tblczAudio.setName(audio.getFilename());
            tblczAudio.setStage(audio.getStage());
            tblczAudio.setIssue(audio.getIssue());
            finalDb.save(tblczAudio);
            // The entry is removed before startNextDownload runs; otherwise the same head item
            // would be downloaded again.
            pendingAudios.remove(currentAudioId);
            currentAudioId = "";
            EventBusHelper.getInstance().post(tblczAudio);
        }

        startNextDownload();
    }

    /**
     * Only the first key is examined. An empty map ends the loop with downloading left false.
     */
    private void startNextDownload() {
        Iterator<String> keySet = pendingAudios.keySet().iterator();
        if (keySet.hasNext()) {
            String audioId = keySet.next();
            CrazyEnglishAudio audio = pendingAudios.get(audioId);
            if (audio != null) {
                startDownload(audio);
            }
        }
    }

    /**
     * Returns the live map, so changes made by callers alter the queue itself.
     */
    public Map<String, CrazyEnglishAudio> getPendingAudios() {
        return pendingAudios;
    }

    /**
     * Keyed by audio id; if several rows share an id, the last one returned by findAll wins.
     */
    public Map<String, TBLCZAudio> getDownloadedAudioMap() {
        Map<String, TBLCZAudio> map = new HashMap<>();
        if (finalDb != null) {
            List<TBLCZAudio> audios = finalDb.findAll(TBLCZAudio.class);
            for (TBLCZAudio tblczAudio : audios) {
                map.put(tblczAudio.getAudioId(), tblczAudio);
            }
        }
        return map;
    }



    @Override
    public void onDownloadError(int what, Exception exception) {
        downloading = false;
        // The failed item is dropped rather than retried.
        pendingAudios.remove(currentAudioId);
        startNextDownload();
    }

    @Override
    public void onProgress(int what, int progress, long fileCount, long speed) {
        Log.i(TAG, "progress"+progress);
    }

    @Override
    public void onFinish(int what, String filePath) {
        finishCurrent();
    }

    @Override
    public void onCancel(int what) {
        downloading = false;
        pendingAudios.remove(currentAudioId);
        startNextDownload();
    }

    @Override
    public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long fileSize) {

    }
}
