/*
 * Saves one log entry in a local store and then sends the stored entries to a log API as a single
 * batch. request inserts the entry, and requestAll then loads up to Mine.MINE_LOG_MAX_BUFFER
 * stored entries, posts them through mineCall and deletes each sent entry by its id. queue does
 * not send anything directly; it hands this client to the Mine executor as a dispatch task.
 * Subclasses can override mineCall to change the request built for a batch.
 */
package jp.co.cyberagent.base;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiCall;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.async.BiFilter;
import jp.co.cyberagent.base.async.Filter;
import jp.co.cyberagent.base.async2.AsyncDao;
import jp.co.cyberagent.base.dto.MineFailureResponse;
import jp.co.cyberagent.base.dto.mine.AbstractMineLog;
import jp.co.cyberagent.base.util.BLog;

/**
 * ログ送信用のユーティリティクラス
 * This class client is util for logging to send.
 */
public abstract class AbstractLogClient<T extends AbstractMineLog> {

   private static final String TAG = "AbstractLogClient";
   private MineLogApi mMineApi;
   private AsyncDao<T> mAsyncDaoAdapter;
   private T mLog;
   private Mine mMine;

   /**
    * ログを送信するクライアントを作成する
    *
    * @param mine              コアクラス
    * @param api               送信用API
    * @param asyncDaoAdapter   非同期Dao
    * @param log               送信するログ
    */
   public AbstractLogClient(Mine mine,
                            MineLogApi api,
                            AsyncDao<T> asyncDaoAdapter,
                            T log) {
      mMine = mine;
      mMineApi = api;
      mAsyncDaoAdapter = asyncDaoAdapter;
      mLog = log;
   }

   /**
    * Mineの仕事キューにログ送信タスクを登録する。
    *
    * @return      必ず正常として返る
    */
   Async<Boolean, ApiException> queue() {
      // The task holds a reference to this client, and the true returned below resolves at once
      // without waiting for the task to run.
      Mine.Task task = new Mine.Task(Mine.TASK_DISPATCH_LOG, this);
      mMine.getBase().getExecutor().executeTask(mMine, task);
      return Async.resolve(true);
   }

   /**
    * ログをDBに保存し、ログ送信処理を開始する。
    *
    * @return      ログ送信処理の結果
    */
   public Async<Boolean, ApiException> request() {
      // The row id from insert is ignored; every insert is followed by requestAll.
      return mAsyncDaoAdapter.insert(mLog)
            .then(new AsyncFilter<Long, Boolean, ApiException>() {

               @Override
               public Async<Boolean, ApiException> filter(Long result) {
                  return requestAll();
               }
            });
   }

   /**
    * ログ送信処理を行う。
    * DBから取得したログを送信し、送信したログを一件ずつDBから削除する。
    *
    */
   Async<Boolean, ApiException> requestAll() {
      // Keeps the batch that was loaded, so the error branch can still return these rows for
      // deletion when the server answers with a client error.
      final List<T> loaded = new ArrayList<>();
      return mAsyncDaoAdapter.find(Mine.MINE_LOG_MAX_BUFFER)
            .then(new AsyncFilter<List<T>, List<T>, ApiException>() {

               @Override
               public Async<List<T>, ApiException> filter(@NonNull List<T> logList) {
                  // An empty store skips the API call. The empty list passes through, and the last
                  // step returns true without deleting anything.
                  if (logList.size() == 0) return Async.resolve(logList);
                  loaded.addAll(logList);

                  // On success the API result is dropped and the same list is passed on, so the
                  // delete step receives exactly the rows that were posted.
                  return ApiAsync.when(mineCall(logList))
                                 .then(Async.<Void, List<T>>when(logList));
               }
            })
            .then(new BiFilter<List<T>, ApiException, Async<List<T>, ApiException>>() {

               @Override
               public Async<List<T>, ApiException> filter(List<T> logList, ApiException error) {

                  if (error != null) {
                     // クライアントエラーの場合はエラーにしない
                     if (error.isClientError()) {
                        BLog.v(TAG, "Client error: { " +
                              "code=%s, status=%s, message=\"%s\", domainId=\"%s\" }",
                              error.getCode(), error.getStatus(),
                              error.getMessage(), error.getDomainId());
                        // The server will not take this batch again, so its rows are deleted
                        // like sent ones, and the chain still ends in true.
                        return Async.resolve(loaded);
                     }

                     // Any error that is not a client error rejects the chain. No delete step
                     // runs, and the rows stay stored for a later requestAll.
                     return Async.reject(error);
                  }

                  // No error: the list from the API step goes on to deletion.
                  return Async.resolve(logList);
               }
            })
            .then(new Filter<List<T>, Boolean>() {

               @Override
               public Boolean filter(List<T> logList) {
                  if (logList.size() == 0) return true;

                  // Each delete's Async is not chained into the result, so the returned true does
                  // not depend on whether the deletes succeed.
                  for (T entity : logList) {
                     mAsyncDaoAdapter.delete(entity.getId()).done();
                  }

                  return true;
               }
            });
   }

   /**
    * {@link #requestAll()}にてログ送信処理を行う際に、ログデータをパラメータとしてセットしたログバルクAPIへのリクエストを取得する。<br>
    *
    * @param logList   ログデータのリスト
    * @return          ログバルクAPIへのリクエスト
    */
   protected ApiCall<Void, MineFailureResponse> mineCall(List<T> logList) {
      // Posts the whole batch, up to the buffer limit, in one call.
      return mMineApi.postLogs(logList);
   }
}
