/*
 * Runs BaseDao insert, find and delete as Async tasks. Each call is wrapped in an EitherProducer
 * and passed to Async.when. Failure signals from insert and delete become ApiExceptions with
 * status 500 and the localhost domain id.
 */
package jp.co.cyberagent.base.async2;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.base.api.ApiErrorCode;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.async.internal.EitherProducer;

/**
 * Promise/Future を使うための DAO ラッパー.
 *
 */
public class AsyncDao<TEntity extends BaseEntity> {

    private final BaseDao<TEntity> dao;

    /**
     * コンストラクタ.
     *
     * @param dao DB Access Object.
     */
    public AsyncDao(final BaseDao<TEntity> dao) {
        this.dao = dao;
    }

    /**
     * 非同期的に挿入する。挿入に失敗した場合は {@link ApiException} を返す。
     * {@link #find(int)} を続けて呼ぶことで、一覧に追加したことを確認できる。
     *
     * @param value 挿入したいエンティティオブジェクト
     * @return 挿入されたエンティティの ID
     */
    public @NonNull Async<Long, ApiException> insert(final TEntity value) {
        return Async.when(new EitherProducer<Long, ApiException>() {
            @Override
            public Either<Long, ApiException> call() {
                // BaseDao.insert returns -1 when the insert throws or is rejected. Otherwise it
                // returns the new row id, which it also writes into value.
                long inserted = dao.insert(value);

                // 挿入に失敗した場合は簡単に例外
                if (inserted != -1) {
                    return Either.right(inserted);
                }
                return Either.left(new ApiException(ApiErrorCode.Status.SERVICE_ERROR,
                        ApiErrorCode.Code.DB_INSERTION_FAILED, ApiErrorCode.DomainId.LOCALHOST));
            }
        });
    }

    /**
     * 非同期的に取得する。
     *
     * @param limit   取得数
     * @return 読み込んだ結果セット
     */
    public @NonNull Async<List<TEntity>, ApiException> find(final int limit) {
        return Async.when(new EitherProducer<List<TEntity>, ApiException>() {
            @Override
            public Either<List<TEntity>, ApiException> call() {
                // BaseDao.query logs SQL errors and returns the rows it read, so this never yields
                // an ApiException. The list is wrapped read-only, and a negative limit reads every
                // row.
                return Either.right(Collections.unmodifiableList(dao.findLimit(limit)));
            }
        });
    }

    /**
     * 非同期的に削除する。
     *
     * @param id 削除したい ID
     * @return 削除に成功した場合は {@code true}
     */
    public @NonNull Async<Boolean, ApiException> delete(final long id) {
        return Async.when(new EitherProducer<Boolean, ApiException>() {
            @Override
            public Either<Boolean, ApiException> call() {
                // deleteRows reports true once the statement runs, so deleting an id that has no
                // row still succeeds. Only an exception inside the DAO leads to
                // DB_DELETION_FAILED.
                if (dao.deleteById(id)) {
                    return Either.right(true);
                }
                return Either.left(new ApiException(ApiErrorCode.Status.SERVICE_ERROR,
                        ApiErrorCode.Code.DB_DELETION_FAILED, ApiErrorCode.DomainId.LOCALHOST));
            }
        });
    }
}
