/*
 * Wraps the Baidu PCS REST file API. buildRequest turns a numeric request type and a loosely typed
 * value into an HttpRequest whose URL carries the PCS method name and the access token, and the
 * client receives each reply through onResult. Multi-file transfers send one file per request: the
 * local and remote path lists travel in the request tag, onResult drops the head pair after each
 * reply and queues the next, and intermediate results wait in TaskResult's cache until the last
 * file. Directory sync first expands both sides into flat file lists, reports their total size
 * through CallbackHandler, then starts that same chain. Listeners get one onResult per batch, when
 * hasMore is false.
 */
package com.melsabex.app.hearfun.baidu;

import android.os.Handler;
import android.os.Message;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.support.GsonProvider;
import com.melsabex.app.hearfun.util.AppLog;
import com.melsabex.app.hearfun.util.StringUtils;
import com.melsabex.assistant.download.DecodeManager;
import com.melsabex.assistant.http.HttpCallback;
import com.melsabex.assistant.http.HttpEngine;
import com.melsabex.assistant.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Each request built here passes this object as its callback, so replies and progress from
 * HttpEngine come back to onResult and onProgress.
 */
public class BaiduPcsClient implements HttpCallback {
	
	public static String pcsPrefix = "pcs://";
	public static String httpsPrefix = "https://";
	public static String httpPrefix = "http://";
	
	/**
	 * Keys into buildRequest's local fileParams map. The end of that method reads them to attach
	 * the upload file and the download save path.
	 */
	private static String filePathKey = "file_path";
	private static String fileNameKey = "file_name";
	private static String fileParamsKey = "file_params";
	private static String fileSaveNameKey = "file_save_name";
	
	/**
	 * buildRequest appends "method=" straight after these endpoints, with no separator of its own.
	 */
	private static String quotaUrl = BaiduHelper.pcsUrl("https://pcs.baidu.com/rest/2.0/pcs/quota?");
	private static String fileOpUrl = BaiduHelper.pcsUrl("https://c.pcs.baidu.com/rest/2.0/pcs/file?");
	private static String fileDeleteUrl = BaiduHelper.pcsUrl("https://pcs.baidu.com/rest/2.0/pcs/file?");
	private static String listUrl = BaiduHelper.pcsUrl("https://pcs.baidu.com/rest/2.0/pcs/file?");
	private static String metaUrl = BaiduHelper.pcsUrl("https://pcs.baidu.com/rest/2.0/pcs/file?");
	private static String uploadUrl = BaiduHelper.pcsUrl("https://c.pcs.baidu.com/rest/2.0/pcs/file?");
	private static String downloadUrl = BaiduHelper.pcsUrl("https://d.pcs.baidu.com/rest/2.0/pcs/file?");
	private static String thumbnailUrl = BaiduHelper.pcsUrl("https://pcs.baidu.com/rest/2.0/pcs/thumbnail?");
	
	private static BaiduPcsClient instance;
	private Gson gson;
	/**
	 * Being a set, adding the same listener twice registers it once. Copy-on-write lets onResult
	 * and the handler iterate while listeners are added.
	 */
	private Set<TransferListener> listeners;
	private CallbackHandler handler;
	
	/**
	 * The handler binds to the Looper of the thread that first calls getInstance, and onTotalSize
	 * callbacks run on that thread.
	 */
	private BaiduPcsClient(){
		gson = GsonProvider.getInstance().getGson();
		listeners = new CopyOnWriteArraySet<TransferListener>();
		handler = new CallbackHandler(this);
	}
	
	/**
	 * Flattens a local file or directory tree into parallel lists and returns its byte total. Each
	 * file, at any depth, maps to remoteTargetPath plus "/" plus its own name. For example,
	 * /sdcard/a holding x.mp3 (300 bytes) and sub/y.mp3 (700 bytes), with target /m, adds /m/x.mp3
	 * and /m/y.mp3 and returns 1000. Empty paths, null lists or a missing file add nothing and
	 * return 0.
	 */
	private long collectLocalFiles(List<String> localPathList,List<String> remotePathList,String path,String remoteTargetPath){
		if(StringUtils.isEmpty(path) || StringUtils.isEmpty(remoteTargetPath)){
			return 0l;
		}
		if(localPathList==null){
			return 0l;
		}
		if(remotePathList==null){
			return 0l;
		}
		File file = new File(path);
		if(!file.exists()){
			return 0l;
		}
		long totalSize = 0;
		if(file.isFile()){
			String filePath = file.getAbsolutePath();
			String fileName = file.getName();
			totalSize = file.length();
			localPathList.add(filePath);
			remotePathList.add(remoteTargetPath+"/"+fileName);
		}else if(file.isDirectory()){
			// listFiles gives null when the directory can't be read, and that case counts as
			// empty.
			File[] childFiles = file.listFiles();
			if(childFiles!=null){
				for(int i=0;i<childFiles.length;i++){
					File child = childFiles[i];
					totalSize += collectLocalFiles(localPathList, remotePathList, child.getAbsolutePath(), remoteTargetPath);
				}
			}
		}
		return totalSize;
	}

	/**
	 * Created on the first call and reused after that.
	 */
	public static BaiduPcsClient getInstance(){
		if(instance==null){
			instance = new BaiduPcsClient();
		}
		return instance;
	}

	public void addListener(TransferListener listener){
		listeners.add(listener);
	}
	
	/**
	 * Maps a request type to an endpoint, PCS method, HTTP verb and query string. It returns null
	 * when the value has the wrong type, and for 107 it returns null once it has started the sync
	 * itself. The RequestTag carries the type back to onResult, and for transfers it also carries
	 * the shared transferValues array.
	 */
	private HttpRequest buildRequest(int requestType,Object value){
		StringBuilder sb = null;
		String url = "";
		String method = "";
		HttpRequest.Method requestMethod = HttpRequest.Method.METHOD_GET;
		String params = "";
		Map<String,Object> data = null;
		Map<String,Object> fileParams = new HashMap<String,Object>();
		RequestTag tag = new RequestTag(requestType);
		switch(requestType){
			case 100://查询空间配额
				method = "info";
				requestMethod = HttpRequest.Method.METHOD_GET;
				url = quotaUrl;
				break;
			case 101://创建目录
				//不支持批量创建目录操作
				if(value==null || !(value instanceof String)){
					return null;
				}
				method = "mkdir";
				requestMethod = HttpRequest.Method.METHOD_POST;
				url = fileOpUrl;
				params = "&path="+value.toString();
				break;
			
			case 102://删除
			case 103://元信息
				if(value==null || !(value instanceof String[])){
					return null;
				}
				if(requestType == 103){
					method = "meta";
					url = metaUrl;
				}else{
					method = "delete";
					url = fileDeleteUrl;
				}
				requestMethod = HttpRequest.Method.METHOD_POST;
				String[] deletePaths = (String[])value;
				// One path goes in the query string. Several go in a "param" form field as JSON:
				// for example, "/a" and "/b" give {"list":[{"path":"/a"},{"path":"/b"}]}.
				if(1==deletePaths.length){
					params = "&path="+deletePaths[0];
				}else{
					Map<String, Object> extralMap = new HashMap<String,Object>();
					List<Object> extralList = new ArrayList<Object>();
					for(String deletePath:deletePaths){
						Map<String,Object> m = new HashMap<String,Object>();
						m.put("path", deletePath);
						extralList.add(m);
					}
					extralMap.put("list", extralList);
					data = new HashMap<String,Object>();
					data.put("param", gson.toJson(extralMap));
				}
				break;
			case 104://列出目录
				if(value==null || !(value instanceof String)){
					return null;
				}
				method = "list";
				requestMethod = HttpRequest.Method.METHOD_GET;
				url = listUrl;
				params = "&path="+value.toString();
				break;
			case 105://上传
			case 106://下载
			case 107://同步目录
				// value is an Object[] whose first two slots are the local and remote path lists.
				// These lists are changed in place as files are transferred.
				Object[] transferValues = (Object[])value;
				List<String> localPathList = (List<String>)transferValues[0];
				List<String> remotePathList = (List<String>)transferValues[1];
				if(localPathList!=null && remotePathList!=null){
					int localPathListSize = localPathList.size();
					int remotePathListSize = remotePathList.size();
					// For sync, slot 2 holds the direction. The source list must be non-empty and
					// no longer than the other list, because collectSyncPaths reads the other list
					// at each source index.
					if(107==requestType){
						boolean upload = (Boolean)transferValues[2];
						if((localPathListSize<=remotePathListSize && localPathListSize>0 && upload)
								|| (remotePathListSize<=localPathListSize && remotePathListSize>0 && !upload)){
							TaskResult.putCache("synDir", true);
							Map<String,Object> map = collectSyncPaths(localPathList, remotePathList, upload);
							localPathList = (List<String>)map.get("localPathList");
							remotePathList = (List<String>)map.get("remotePathList");
							long totalSize = (Long)map.get("fileTotalSize");
							// The expanded total size goes to listeners through handler message
							// 107 before the first transfer is queued.
							Message msg = Message.obtain();
							msg.obj = totalSize;
							msg.what = 107;
							handler.sendMessage(msg);
							if(upload){
								//同步到远程
								startSync(localPathList, remotePathList, true, -1);
								return null;
							}
							//同步到本地
							downloadFiles(remotePathList, localPathList);
							return null;
						}
					}
					// Only the head pair (index 0) is sent; onResult removes it and queues the
					// rest.
					if((localPathListSize<=remotePathListSize && localPathListSize>0 && 105==requestType)
							|| (remotePathListSize<=localPathListSize && remotePathListSize>0 && 106==requestType)){
						String remotePath = remotePathList.get(0);
						String localPath = localPathList.get(0);
						if(105 == requestType){
							//从本地上传文件
							boolean overwrite = (Boolean)transferValues[2];
							File localFile = new File(localPath);
							// Missing local files at the head are dropped, each with its remote
							// path, until one exists or only one is left.
							while(!localFile.exists() && localPathList.size()>1){
								localPathList.remove(0);
								remotePathList.remove(0);
								localPath = localPathList.get(0);
								remotePath = remotePathList.get(0);
								localFile = new File(localPath);
							}
							// Reached only when a single missing entry is left. Listeners get code
							// -1 directly, and no request is built.
							if(!localFile.exists()){
								if(listeners!=null){
									TaskResult r = new TaskResult();
									r.setCode(-1);
									r.setSuccess(false);
									r.setMessage("文件不存在");
									for (TransferListener listener : listeners) {
										listener.onResult(r);
									}
								}
								return null;
							}
							fileParams.put(BaiduPcsClient.filePathKey, localPath);
							fileParams.put(BaiduPcsClient.fileNameKey, "file");
							method = "upload";
							requestMethod = HttpRequest.Method.METHOD_POST;
							params = "&path="+remotePath+"&ondup="+(overwrite?"overwrite":"newcopy");
							url = uploadUrl;
						}else if(106 == requestType){
							//从远程下载文件
							transferValues[2] = remotePath;
							fileParams.put(BaiduPcsClient.fileSaveNameKey, localPath);
							method = "download";
							requestMethod = HttpRequest.Method.METHOD_GET;
							params = "&path="+remotePath;
							url = downloadUrl;
						}else{
							break;
						}
						// Set only when a transfer was actually prepared. onResult treats a null
						// tag.data as a standalone request.
						tag.data = transferValues;
					}
				}
				break;
			case 108://合并分片文件
				// value is {block list, target path, overwrite flag}; the block list goes as JSON
				// under "param".
				Object[] superFileValues = (Object[])value;
				List<String> blockList = (List<String>)superFileValues[0];
				String targetPath = (String)superFileValues[1];
				boolean overwrite = (Boolean)superFileValues[2];
				method = "createsuperfile";
				requestMethod = HttpRequest.Method.METHOD_POST;
				params = "&path="+targetPath+"&ondup="+(overwrite?"overwrite":"newcopy");
				url = uploadUrl;
				Map<String,Object> extralMap = new HashMap<String,Object>();
				extralMap.put("block_list", blockList);
				data = new HashMap<String,Object>();
				data.put("param", gson.toJson(extralMap));
				break;
			default:
				break;
		}
		// The URL is the endpoint plus "method=<method>&access_token=<token>" plus params: for
		// example, a list call ends in "&path=/apps".
		sb = new StringBuilder(url);
		sb.append("method=");
		sb.append(method);
		sb.append("&");
		sb.append("access_token=");
		sb.append(RemoteConfig.getBaiduPcsToken());
		sb.append(params);
		AppLog.debug("url="+url+"method="+method+params);
		HttpRequest request = new HttpRequest(requestType, sb.toString(), requestMethod, this, tag);
		
        // Each request goes through both the upload-file and save-path setters, and keys its type
        // never set come back as null. Any exception here is swallowed and null is returned, with
        // a stack trace only when debug logging is on.
        try {
        	request.setUploadFile((String)fileParams.get(BaiduPcsClient.filePathKey), 
					(String)fileParams.get(BaiduPcsClient.fileNameKey), 
					(Hashtable)fileParams.get(BaiduPcsClient.fileParamsKey));
        	request.setSavePath((String)fileParams.get(BaiduPcsClient.fileSaveNameKey));
			request.setParams(data);
			return request;
		} catch (Exception e) {
			if (AppLog.debug) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * When upload is true this expands local sources, otherwise it lists remote
	 * directories. It loops over the source list's size and reads the other list at the same
	 * index.
	 */
	private Map<String,Object> collectSyncPaths(List<String> localPathList,List<String> remotePathList,boolean upload){
		Map<String, Object> map = new HashMap<String,Object>();
		List<String> newLocalPathList = new ArrayList<String>();
		List<String> newRemotePathList = new ArrayList<String>();
		long totalSize = 0;
		String rootRemotePath;
		String localPath;
		if(upload){
			//返回本地路径列表
			int localPathListSize = localPathList.size();
			// Each source is expanded separately, so the new lists stay flat and in source order,
			// and their byte totals add up.
			for(int i=0;i<localPathListSize;i++){
				rootRemotePath = remotePathList.get(i);
				localPath = localPathList.get(i);
				totalSize += collectLocalFiles(newLocalPathList, newRemotePathList, localPath, rootRemotePath);
			}
		}else{
			int remotePathListSize = remotePathList.size();
			// Each remote root costs a list request, plus one more for every subdirectory found.
			for(int i=0;i<remotePathListSize;i++){
				rootRemotePath = remotePathList.get(i);
				localPath = localPathList.get(i);
				totalSize += collectRemoteFiles(newLocalPathList, newRemotePathList, localPath, rootRemotePath);
			}
		}
		map.put("localPathList", newLocalPathList);
		map.put("remotePathList", newRemotePathList);
		map.put("fileTotalSize", Long.valueOf(totalSize));
		return map;
	}

	/**
	 * Queues the next upload from the shortened lists in the same array, keeping the task id from
	 * slot 3.
	 */
	private void continueUpload(Object[] transferValues){
		int taskId = (Integer)transferValues[3];
		HttpRequest uploadRequest = buildRequest(105, transferValues);
		if(uploadRequest!=null){
			uploadRequest.setTaskId(taskId);
			HttpEngine.getInstance().enqueue(uploadRequest);
		}
	}

	/**
	 * Remote counterpart of collectLocalFiles. It lists rootRemotePath through listDirectory and
	 * maps each file to rootLocalPath plus "/" plus the text after the last '/'. It recurses into
	 * subdirectories with the same local root, so the local side stays flat. Entries whose isdir
	 * matches neither constant are skipped, and a failed listing gives 0.
	 */
	private long collectRemoteFiles(List<String> localPathList,List<String> remotePathList,String rootLocalPath,String rootRemotePath) {
		if(StringUtils.isEmpty(rootLocalPath)
				|| StringUtils.isEmpty(rootRemotePath)){
			return 0l;
		}
		if(localPathList==null){
			return 0l;
		}
		if(remotePathList==null){
			return 0l;
		}
		long totalSize = 0;
		List<PCSFile> list = listDirectory(rootRemotePath);
		if(list!=null && list.size()>0){
			Iterator<PCSFile> iter = list.iterator();
			while(iter.hasNext()){
				PCSFile pcsFile = iter.next();
				int type = pcsFile.getIsdir();
				if(PCSFile.PCSFILE_TYPE_FILE == type){
					String remotePath = pcsFile.getPath();
					remotePathList.add(remotePath);
					totalSize += pcsFile.getSize();
					localPathList.add(rootLocalPath+"/"+StringUtils.substringAfterLast(remotePath, '/'));
				}else if(PCSFile.PCSFILE_TYPE_DIR == type){
					totalSize += collectRemoteFiles(localPathList, remotePathList, rootLocalPath, pcsFile.getPath());
				}
			}
		}
		return totalSize;
	}

	/**
	 * True only when str parses as a JSON object; empty input, arrays, primitives and parse
	 * failures all give false.
	 */
	public static boolean isJsonObject(String str){
		if(StringUtils.isEmpty(str)){
			return false;
		}
		JsonElement el = null;
		try {
			JsonParser parser = new JsonParser();
			el = parser.parse(str);
			return el.isJsonObject();
		} catch (JsonParseException e) {
			return false;
		}
	}

	/**
	 * Reads the "list" array of a response object into PCSFile items; Gson throws if the body is
	 * not a JSON object.
	 */
	private List<PCSFile> parseFileList(String json){
		JsonParser parser = new JsonParser();
		JsonObject jobject = parser.parse(json).getAsJsonObject();
		Type listType = new TypeToken<List<PCSFile>>(){}.getType();
		return gson.fromJson(jobject.get("list"), listType);
	}

	/**
	 * Starts the chained upload. The slots are [0] local paths, [1] remote paths, [2] the flag
	 * buildRequest reads as overwrite, [3] task id, [4] total bytes and [5] bytes done. The total
	 * counts only entries that are regular files: for example, files of 300 and 700 bytes give
	 * 1000. Returns the queued request, or null when buildRequest gave none.
	 */
	public HttpRequest startSync(List<String> localPathList,List<String> remotePathList,boolean upload,int taskId){
		Object[] transferValues = new Object[6];
		transferValues[0] = localPathList;
		transferValues[1] = remotePathList;
		transferValues[2] = upload;
		transferValues[3] = taskId;
		transferValues[4] = 0l;
		if(localPathList!=null){
			long fileLength = 0;
			for (String localPath : localPathList) {
				File localFile = new File(localPath);
				if(localFile.isFile()){
					fileLength += localFile.length();
				}
			}
			transferValues[4] = fileLength;
		}
		transferValues[5] = 0l;
		HttpRequest uploadRequest = buildRequest(105, transferValues);
		if(uploadRequest!=null){
			uploadRequest.setTaskId(taskId);
			HttpEngine.getInstance().enqueue(uploadRequest);
		}
		return uploadRequest;
	}
	
	/**
	 * Gets the body straight back from HttpEngine.execute rather than through onResult. Returns
	 * null when the request can't be built or no body comes back.
	 */
	public List<PCSFile> listDirectory(String remoteDir){
		HttpRequest listRequest = buildRequest(104, remoteDir);
		if(listRequest!=null){
			String json = HttpEngine.getInstance().execute(listRequest);
			if(json!=null){
				return parseFileList(json);
			}
		}
		return null;
	}
	
	@Override
	public void onProgress(int taskId, int progress, int max, boolean upload) {
		if(listeners!=null && upload){
			for (TransferListener listener : listeners) {
				listener.onProgress(taskId, progress, max);
			}
		}
	}

	@Override
	public void onResult(int requestId, int result, Object value, Object tag) {
		AppLog.debug("aResult="+value);
		int type = ((RequestTag)tag).type;
		TaskResult taskResult = new TaskResult();
		taskResult.setRequestId(requestId);
		String strResult = "";
		if(value!=null){
			strResult = value.toString();
		}
		boolean valueIsJson = BaiduPcsClient.isJsonObject(strResult);
		
		if(result != 200 && result != 206){
			taskResult.setSuccess(false);
			taskResult.setMessage(value==null?String.valueOf(result):value.toString());
			taskResult.setError(valueIsJson?gson.fromJson(value.toString(), BaiduPCSError.class):null);
		}else if(value!=null){
			String json = value.toString();
			BaiduPCSError error = null;
			if(valueIsJson){
				error =  gson.fromJson(json, BaiduPCSError.class);
			}else{
				// A non-JSON body is wrapped as an error carrying the raw text.
				error =  new BaiduPCSError("json not format-->"+json);
			}
			if(error != null && error.getError_msg()!=null && type!=106){
				taskResult.setSuccess(false);
				taskResult.setMessage(error.getError_msg());
				taskResult.setError(error);
			}else{
				List<PCSFile> fileList = null;
				PCSFile pcsFile = null;
				switch(type){
					case 100:
						BaiduPCSStorage quota = gson.fromJson(json, BaiduPCSStorage.class);
						taskResult.setSuccess(true);
						taskResult.setData(quota);
						break;
					case 101:
						pcsFile = gson.fromJson(json, PCSFile.class);
						taskResult.setSuccess(true);
						taskResult.setData(pcsFile);
						break;
					case 102:
						taskResult.setSuccess(true);
						taskResult.setResponse(json);
						break;
					case 103:
					case 104:
						//元信息和列表查询结果解析
						fileList = parseFileList(json);
						taskResult.setSuccess(true);
						taskResult.setData(fileList);
						break;
					case 105:
					case 106:
						Object[] transferValues = (Object[])((RequestTag)tag).data;
						if(transferValues!=null){
							List<String> localRemainPaths = (List<String>)transferValues[0];
							List<String> remoteRemainPaths = (List<String>)transferValues[1];
							
							// The head pair is the file this reply belongs to, because
							// buildRequest always sends index 0.
							if(localRemainPaths.size()>0){
								localRemainPaths.remove(0);
							}
							if(remoteRemainPaths.size()>0){
								remoteRemainPaths.remove(0);
							}
							if(105==type){
								// A cancelled upload stops here, dropping what its batch gathered, and
								// no listener gets a result.
								if(DecodeManager.getInstance(MyApplication.getInstance()).isCancelled(requestId)){
									TaskResult.removeCache("uploadFile");
									TaskResult.removeCache("synDir");
									return;
								}
								if(localRemainPaths!=null && localRemainPaths.size()>0){
									//继续上传文件
									pcsFile = gson.fromJson(json, PCSFile.class);
									// Bytes done grow by the size PCS reports for the stored file.
									// For example, after the 300-byte file of a 1000-byte batch,
									// listeners get (1000, 300).
									transferValues[5] = ((Long)transferValues[5]) + pcsFile.getSize();
									// Uploaded file records build up in the shared "uploadFile"
									// cache until the last reply, which returns them all as one
									// list.
									Object values = TaskResult.getCache("uploadFile");
									if(values==null){
										values = new ArrayList<PCSFile>();
									}
									List<PCSFile> savedFileList = (List<PCSFile>)values;
									savedFileList.add(pcsFile);
									TaskResult.putCache("uploadFile", savedFileList);
									
									// hasMore keeps the final listener loop from reporting this
									// intermediate reply.
									taskResult.setHasMore(true);
									if(listeners!=null){
										for (TransferListener listener : listeners) {
											listener.onTransferProgress(requestId, ((Long)transferValues[4]).longValue(), ((Long)transferValues[5]).longValue());
										}
									}
									continueUpload(transferValues);
								}else{
									//完成上传文件
									pcsFile = gson.fromJson(json, PCSFile.class);
									transferValues[5] = ((Long)transferValues[5]) + pcsFile.getSize();
									// A single-file batch has no cached list, so its result holds
									// just that PCSFile.
									Object values = TaskResult.removeCache("uploadFile");
									List<PCSFile> pcsFileList = (List<PCSFile>)values;
									if(pcsFileList==null){
										taskResult.setData(pcsFile);
									}else{
										pcsFileList.add(pcsFile);
										taskResult.setData(pcsFileList);
									}
									if(listeners!=null){
										for (TransferListener listener : listeners) {
											listener.onTransferProgress(requestId, ((Long)transferValues[4]).longValue(), ((Long)transferValues[5]).longValue());
										}
									}
									taskResult.setSuccess(true);
									taskResult.setHasMore(false);
								}
							}else if(106==type){
								//类型为下载
								String currentFilePath = (String)transferValues[2];
								if(remoteRemainPaths!=null && remoteRemainPaths.size()>0){
									//继续下载文件
									Object values = TaskResult.getCache("downloadFile");
									if(values==null){
										values = new ArrayList<String>();
									}
									List<String> savedDownloadFileList = (List<String>)values;
									savedDownloadFileList.add(currentFilePath);
									TaskResult.putCache("downloadFile", savedDownloadFileList);
									
									taskResult.setHasMore(true);
									// Unlike uploads, the next download gets a fresh three-slot
									// array built from the same lists, so no task id or byte
									// counts carry over.
									downloadFiles(remoteRemainPaths, localRemainPaths);
								}else{
									Object values = TaskResult.removeCache("downloadFile");//删除缓存的下载文件列表
									List<String> pathList = (List<String>)values;
									if(pathList==null){
										taskResult.setData(currentFilePath);
									}else{
										pathList.add(currentFilePath);
										taskResult.setData(pathList);
									}
									taskResult.setSuccess(true);
									taskResult.setHasMore(false);
								}
							}
							// removeCache both tests and clears the sync mark, so only the reply
							// that ends a sync gets the id 107.
							if(taskResult.isSuccess() && TaskResult.removeCache("synDir")!=null){
								taskResult.setRequestId(107);//传输完成所有任务
							}
						}else{
							//直接单个文件上传
							if(105 == type){
								taskResult.setData(gson.fromJson(json, PCSFile.class));
								taskResult.setSuccess(true);
								taskResult.setHasMore(false);
							}else{
								taskResult.setSuccess(true);
							}
						}
						
						break;
					default:
						break;
				}
			}
		}
		// A failed transfer ends its batch, so what the batch gathered is dropped.
		if(!taskResult.isSuccess() && !taskResult.hasMore() && (105==type || 106==type)){
			TaskResult.removeCache("uploadFile");
			TaskResult.removeCache("downloadFile");
			TaskResult.removeCache("synDir");
		}
		// Listeners hear about each batch once, on its last reply or a failure.
		if(listeners!=null){
			if(!taskResult.hasMore()){
				for (TransferListener listener : listeners) {
					listener.onResult(taskResult);
				}
			}
		}
	}

	/**
	 * Queues a download of the head pair. The two lists must line up index by index, and they are
	 * consumed as replies arrive.
	 */
	public void downloadFiles(List<String> remotePathList,List<String> localPathList){
		Object[] transferValues = new Object[3];
		transferValues[0] = localPathList;
		transferValues[1] = remotePathList;
		HttpRequest downloadRequest = buildRequest(106, transferValues);
		if(downloadRequest!=null){
			HttpEngine.getInstance().enqueue(downloadRequest);
		}
	}

	public String toDownloadUrl(String path){
		if(StringUtils.isEmpty(path)){
			return path;
		}
		if(path.startsWith(BaiduPcsClient.httpPrefix)){
		}else if(path.startsWith(BaiduPcsClient.httpsPrefix)){
		}else{
			if(path.startsWith(BaiduPcsClient.pcsPrefix)){
				path = path.replace(BaiduPcsClient.pcsPrefix, "").trim();
			}
			path = BaiduPcsClient.downloadUrl + "&method=download&access_token=" + RemoteConfig.getBaiduPcsToken() + "&path=" + path;
		}
		return path;
	}
	

	/**
	 * Delivers the total-size message posted by buildRequest's sync path. It holds the client
	 * weakly and does nothing once the client is gone.
	 */
	private static class CallbackHandler extends Handler{

		private WeakReference<BaiduPcsClient> owner;
		public CallbackHandler(BaiduPcsClient owner){
			this.owner = new WeakReference<BaiduPcsClient>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			Set<TransferListener> listeners = null;
			switch(msg.what){
			// msg.obj is the Long byte total from collectSyncPaths.
			case 107:
				BaiduPcsClient client = owner.get();
				if(client!=null){
					listeners = client.listeners;
					if(listeners!=null){
						for (TransferListener listener : listeners) {
							listener.onTotalSize(((Long)msg.obj).longValue());
						}
					}
				}
				break;
			case 108:
				BaiduPcsClient client2 = owner.get();
				if(client2!=null){
					listeners = client2.listeners;
					if(listeners!=null){
						
					}
				}
				break;
			}
		}
	}
}
