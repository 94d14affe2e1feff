/*
 * Sends a hex-string command to a host device through the Matrix cloud binding and returns the
 * device's reply as a hex string. sendInstruction converts the command into bytes, wraps them in a
 * MatrixMessage and runs the asynchronous sendDevice call inside an RxJava Single. The send starts
 * on a new thread, and CommunicationCallBack is invoked on the Android main thread.
 */
package com.caldelio.littlebabysitter.utils;

import galbetia.matrix.MatrixCallback;
import galbetia.matrix.MatrixError;
import galbetia.matrix.MatrixMessage;
import galbetia.matrix.app.BindManager;
import galbetia.matrix.app.Matrix;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class HostCommunicationManager {
    public interface CommunicationCallBack {
        void OnSuccess(String response);

        void OnFailure(Throwable e);
    }

    public static void sendInstruction(String command, final String hostId, final CommunicationCallBack callBack) {
        // The command is converted from a hex string to bytes by DirectivesConvert before it is
        // wrapped in the message.
        byte[] content = DirectivesConvert.HexString2Bytes(command);
        final MatrixMessage msg = new MatrixMessage(65, content);
        // The Single finishes once: success passes the reply message on, and error turns the
        // MatrixError into the failure. The message is sent only in cloud mode.
        Single.create((SingleOnSubscribe<MatrixMessage>) emitter -> Matrix.bindManager().sendDevice(Contants.SUBDOMAIN, hostId, BindManager.Mode.CLOUD_ONLY, msg, new MatrixCallback<MatrixMessage>() {
            @Override
            public void success(MatrixMessage matrixMessage) {
                emitter.onSuccess(matrixMessage);
            }

            @Override
            public void error(MatrixError error) {
                try {
                    // The error is emitted before it is logged, and a NullPointerException raised
                    // while emitting or logging is swallowed.
                    emitter.onError(error);
                    ToastUtil.e("----错误码 -- " + error.getErrorCode());
                    ToastUtil.e("----错误信息 -- " + error.getMessage());
                } catch (NullPointerException ignored) {
                }
            }
        }))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MatrixMessage>() {
                               @Override
                               public void accept(MatrixMessage matrixMessage) throws Exception {
                                   // The reply bytes are turned back into a hex string before
                                   // OnSuccess receives them.
                                   String response = DirectivesConvert.byteToHexString(matrixMessage.getContent());
                                   callBack.OnSuccess(response);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   callBack.OnFailure(throwable);
                               }
                           }
                );

    }

}
