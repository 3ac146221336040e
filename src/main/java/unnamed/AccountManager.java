/*
 * Wraps the app's account and task-sync HTTP calls around one shared OkHttp client. Each public
 * request method builds a JSON, form or multipart body, posts it asynchronously, and reads the
 * reply's "msg" text to choose between calling one of the registered callback interfaces and
 * showing a Toaster message. Callers get the object through getInstance, register the callbacks
 * they need with the setters, and only then start requests, because the success branches call
 * their callback fields without a null check. syncTasks posts local tasks, steps and lists, then
 * turns the server's arrays into maps with the three parse methods before handing both sides to
 * TaskSyncCallback. All reply handlers run on OkHttp's dispatcher thread, not on the caller's
 * thread.
 */
package unnamed;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tordanix.mytasklist.bean.OnlyTaskList;
import com.tordanix.mytasklist.bean.Task;
import com.tordanix.mytasklist.bean.TaskStep;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AccountManager
{
    /**
     * Content type for the optional image attachment in submitFeedback; being static and final, it
     * is parsed once for the whole class.
     */
    public static final MediaType imageMediaType = MediaType.parse("image/*");
    /**
     * Created lazily by getInstance; volatile, so the double-checked locking there never hands
     * another thread a reference to a half-built object.
     */
    public static volatile AccountManager instance;
    /**
     * Each callback field is written by its setter and read only when a reply arrives, so the
     * object registered at reply time, not at request time, receives the result.
     */
    public BindTypeCallback bindTypeCallback;
    public NewThirdPartyCallback newThirdPartyCallback;
    public LoginCallback loginCallback;
    public FeedbackCallback feedbackCallback;
    /**
     * Static but assigned in the constructor, so building a new AccountManager replaces the client
     * that every request method and getHttpClient use.
     */
    public static OkHttpClient httpClient;
    public UnregisterCallback unregisterCallback;
    public ThirdPartyBindCallback thirdPartyBindCallback;
    public PhoneCallback phoneCallback;
    public TaskSyncCallback taskSyncCallback;
    public AccountUpdateCallback accountUpdateCallback;
    public TraceCallback traceCallback;
    /**
     * Set in the constructor to JSON with a UTF-8 charset and used for every JSON request body
     * built in this class.
     */
    public MediaType jsonMediaType;
    /**
     * Monitor that getInstance locks on, so that only one thread can construct the shared object.
     */
    public static final Object lock=new Object();

    /**
     * Clears the shared object so the next getInstance call builds a new one, and with it a new
     * static client; callbacks registered on the old object are not carried over and must be set
     * again.
     */
    public static void resetInstance() {
        instance = null;
    }
    /**
     * The first null check skips the lock once the object exists; the second, made under the lock,
     * stops two threads that both saw null from each constructing an object.
     */
    public static AccountManager getInstance() {
        if(instance==null){
            synchronized(lock){
                if(instance==null){
                    instance=new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Connect and read timeouts are both 10 seconds; a request that cannot connect or read within
     * that time ends in its onFailure handler.
     */
    public AccountManager() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        //JSON数据格式
        jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    }

    /**
     * JSON字符串转化为Map集合，Task
     * @param listString
     * @return
     */
    public final Map<Long, Task> parseTasks(String listString) {
        // A null string yields null rather than an empty map, while "[]" yields an empty map;
        // syncTasks passes the result on unchanged, so receivers must handle both cases.
        if(listString!=null){
            JSONArray listArray = JSON.parseArray(listString);
            Map<Long, Task> taskMap=new HashMap<>();
            // Keys come from each task's taskId, so repeated ids collapse: for elements with ids
            // 7, 9, 7 the map holds two entries and id 7 maps to the third element.
            for (int i = 0;i < listArray.size(); i++) {
                // fastjson copies the element's fields onto a Task by matching property names;
                // fields with no matching property are left out.
                Task task = listArray.getJSONObject(i).toJavaObject(Task.class);

                taskMap.put(task.getTaskId(), task);
            }
            return taskMap;
        }
        return null;
    }

    /**
     * JSON字符串转化为Map集合，OnlyTaskList
     * @param listString
     * @return
     */
    public final Map<Long, OnlyTaskList> parseOnlyTaskLists(String listString) {
        // Same contract as parseTasks: null in gives null out, and "[]" gives an empty map.
        if(listString!=null){
            //字符串数组转化为jsonArray
            JSONArray listArray = JSON.parseArray(listString);
            // Keyed by listId; a later element with an id already seen replaces the earlier one,
            // so the map size can be smaller than the array size.
            Map<Long, OnlyTaskList> listMap=new HashMap<>();
            //遍历jsonArray
            for(int i=0;i<listArray.size();i++){
                //获取每个jsonObject对象并转为javabean对象
                OnlyTaskList taskList = listArray.getJSONObject(i).toJavaObject(OnlyTaskList.class);
                //将对象加入map中
                listMap.put(taskList.getListId(), taskList);
            }
            return listMap;
        }
        return null;
    }

    /**
     * 将JSON字符串转化为MAP集合，TaskStep
     * @param stepString
     * @return
     */
    public final Map<Long, TaskStep> parseTaskSteps(String stepString) {
        // Same contract as the other two parse methods, keyed by stepId; a null string returns
        // null and an empty array returns an empty map.
        if(stepString!=null){
            //字符串转为jsonArray
            JSONArray stepArray = JSON.parseArray(stepString);
            Map<Long, TaskStep> stepMap=new HashMap<>();
            //遍历jsonArray
            for(int i=0;i<stepArray.size();i++){
                //获取每个jsonObject对象并转为javabean对象
                TaskStep step = stepArray.getJSONObject(i).toJavaObject(TaskStep.class);
                //将对象加入map中
                stepMap.put(step.getStepId(), step);
            }
            return stepMap;
        }
        return null;
    }
    /**
     * Registers the object that uploadTraceData reports to; it must be set before a trace upload
     * gets an HTTP 200 reply.
     */
    public void setTraceCallback(TraceCallback traceCallback) {
        this.traceCallback = traceCallback;
    }
    /**
     * 埋点数据上传完成的回调
     */
    public interface TraceCallback{
        /**
         * Called by uploadTraceData only after an HTTP 200 reply; it carries no data from the
         * reply.
         */
        void onTraceUploaded();
    }
    /**
     * The registered object receives the results of both changePassword and bindEmail, so it must
     * be set before either is called.
     */
    public void setAccountUpdateCallback(AccountUpdateCallback accountUpdateCallback) {
        this.accountUpdateCallback = accountUpdateCallback;
    }
    //账户变化的回调接口
    public interface AccountUpdateCallback {
        /**
         * 修改密码的方法
         */
        void onPasswordChanged();
        /**
         * 绑定邮箱的方法
         */
        void onEmailBound(String newEmail);
    }
    /**
     * The registered object receives the success path and two of the failure paths of syncTasks; a
     * reply whose body code is not 200 only shows its msg and calls neither method.
     */
    public void setTaskSyncCallback(TaskSyncCallback taskSyncCallback) {
        this.taskSyncCallback = taskSyncCallback;
    }
    //任务同步的回调
    public interface TaskSyncCallback {
        /**
         * 同步任务结束之后，返回要更新的数据
         * @param taskMap
         * @param taskStepMap
         * @param tasksListMap
         * @param clientTasks
         * @param clientSteps
         * @param clientLists
         */
        void onTasksSynced(Map<Long, Task> taskMap, Map<Long, TaskStep> taskStepMap, Map<Long, OnlyTaskList> tasksListMap,
                           List<Task> clientTasks, List<TaskStep> clientSteps, List<OnlyTaskList> clientLists);
        /**
         * 同步失败的提示信息
         * @param errorCode
         */
        void onSyncFailed(String errorCode);
    }
    /**
     * changePhone reports to onPhoneChanged and bindPhone to onPhoneBound, each passing the number
     * the caller supplied rather than a value read from the reply.
     */
    public void setPhoneCallback(PhoneCallback phoneCallback) {
        this.phoneCallback = phoneCallback;
    }
    //回调接口
    public interface PhoneCallback {
        /**
         * 更改新手机号
         */
        void onPhoneChanged(String newPhone);
        /**
         * 绑定新手机号
         */
        void onPhoneBound(String newPhone);
    }
    /**
     * Only bindThirdParty invokes this callback, and only after a reply whose msg text reports
     * success.
     */
    public void setThirdPartyBindCallback(ThirdPartyBindCallback thirdPartyBindCallback) {
        this.thirdPartyBindCallback = thirdPartyBindCallback;
    }
    // 定义一个回调接口
    public interface ThirdPartyBindCallback {
        void onThirdPartyBound(String nickName);
    }
    /**
     * Only cancelAccount invokes this callback, after its reply's msg text reports a completed
     * cancellation.
     */
    public void setUnregisterCallback(UnregisterCallback unregisterCallback) {
        this.unregisterCallback = unregisterCallback;
    }
    // 回调接口
    public interface UnregisterCallback {
        void onUnregistered();
    }
    /**
     * Only submitFeedback invokes this callback; the success toast is shown right after the
     * callback returns.
     */
    public void setFeedbackCallback(FeedbackCallback feedbackCallback) {
        this.feedbackCallback = feedbackCallback;
    }
    //回调接口
    public interface FeedbackCallback {
        void onFeedbackSent();
    }
    /**
     * One registered object serves both login, through onLoggedIn, and checkNewUser, through
     * onNewUser or onExistingUser, so it must implement all three methods.
     */
    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }
    // 定义一个回调接口
    public interface LoginCallback {
        void onLoggedIn(String tokenName, String tokenValue, int userId,
                        String telephone, String email, String wxNickName, String qqNickName, String wxOpenId, String qqOpenId);
        void onNewUser();
        void onExistingUser();

    }
    /**
     * Only checkThirdPartyBinding invokes this callback, passing the reply's data field unchanged.
     */
    public void setNewThirdPartyCallback(NewThirdPartyCallback newThirdPartyCallback) {
        this.newThirdPartyCallback = newThirdPartyCallback;
    }
    // 检查第三方账号是否为新账号的回调
    public interface NewThirdPartyCallback {
        /**
         * isBound is the reply's data field read as a Boolean and is null when the reply lacks
         * that field.
         */
        void onThirdPartyChecked(Boolean isBound);
    }
    /**
     * Only unbindThirdParty invokes this callback, passing back the type string the caller
     * supplied.
     */
    public void setBindTypeCallback(BindTypeCallback bindTypeCallback) {
        this.bindTypeCallback = bindTypeCallback;
    }
    // 定义一个回调接口
    public interface BindTypeCallback {
        void onThirdPartyUnbound(String type);
    }

    /**
     * 解绑第三方账号方法
     * @param userId
     * @param type
     */
    public void unbindThirdParty(int userId,String type,String tokenName,String tokenValue) {
        // The JSON body carries userId as a number and the caller's type string; the token pair
        // goes in as a request header whose name and value both come from the caller.
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("type", type);

        RequestBody requestBody = RequestBody.create(jsonMediaType, String.valueOf(json));
        Request request = new Request.Builder()
                .url(TaskStatus.UNBIND_THIRD_PARTY)
                .addHeader(tokenName,tokenValue)
                .addHeader("Content-Type", "application/json")
                .post(requestBody)
                .build();
        // enqueue returns at once; the handlers below run later on OkHttp's dispatcher thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new StringBuilder().append("请求失败").append(e.getMessage());
                LoadingHelper.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only an HTTP 200 reply reads the body; string() consumes and closes it, which is
                // why only the other branch calls response.close().
                if(response.code() == 200){
                    JSONObject jsonObject=JSON.parseObject(response.body().string());
                    // Three outcomes follow the exact msg text: the success text calls the
                    // callback with the caller's type, the last-credential text shows a fixed
                    // hint, and any other text shows the reply's log field.
                    if(jsonObject.getString("msg").equals("解绑成功")){
                        bindTypeCallback.onThirdPartyUnbound(type);
                    }
                    else if(jsonObject.getString("msg").equals("最后一个凭证")){
                        Toaster.makeText("最后一个登录方式，请绑定其他登录方式再尝试解除绑定").show();
                    }else {
                        Toaster.makeText(jsonObject.getString("log")).show();
                    }
                } else {
                    new StringBuilder().append("===绑定返回值有误===").append(response.message());
                    response.close();
                    Toaster.makeText("绑定返回值有误").show();
                }
                // Reached after either branch of the status check, so a completed reply dismisses
                // the loading state just as onFailure does.
                LoadingHelper.dismiss();
            }
        });
    }
    /**
     * 修改手机号方法
     * @param userId
     * @param newPhone
     * @param oldPhone
     * @param smsCaptcha
     * @param tokenName
     * @param tokenValue
     */
    public void changePhone(int userId, String newPhone,String oldPhone, String smsCaptcha,String tokenName,String tokenValue) {
        //构建FormBody对象 请求体
        FormBody body = new FormBody.Builder()
                .add("userId",String.valueOf(userId))
                .add("newPhone",newPhone)
                .add("oldPhone",oldPhone)
                .add("otpCode",smsCaptcha)
                .build();
        // The form fields are userId, newPhone, oldPhone and otpCode, sent with the caller's token
        // header.
        Request request = new Request.Builder()
                .url(TaskStatus.CHANGE_PHONE)
                .addHeader(tokenName,tokenValue)
                .addHeader("Content-Type", "application/json")
                .post(body)
                .build();
        // A network failure shows a fixed message and never reaches phoneCallback.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求链接失败
                new StringBuilder().append("=======================").append(e.getMessage());
                Toaster.makeText("修改手机号请求失败").show();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    JSONObject jsonObject=JSON.parseObject(response.body().string());
                    // Only this exact success text counts as a change; any other msg shows the
                    // reply's log field instead.
                    if(jsonObject.getString("msg").equals("修改手机号成功")){
                        phoneCallback.onPhoneChanged(newPhone);
                    }else {
                        Toaster.makeText(jsonObject.getString("log")).show();
                    }
                } else {
                    new StringBuilder().append("===修改手机号返回值有误===").append(response.message());
                    response.close();
                    Toaster.makeText("修改手机号返回值有误").show();
                }
            }
        });
    }

    /**
     * 修改密码方法
     * @param userId
     * @param oldPassword 旧密码
     * @param newPassword  新密码
     * @param tokenName
     * @param tokenValue
     */
    public void changePassword(int userId, String oldPassword,String newPassword,String tokenName,String tokenValue) {
        //构建FormBody对象 请求体
        FormBody body = new FormBody.Builder()
                .add("userId",String.valueOf(userId))
                .add("oldPassword",oldPassword)
                .add("newPassword",newPassword)
                .build();
        // Unlike changePhone, no Content-Type header is added, so the form body's own content type
        // goes out with the request.
        Request request = new Request.Builder()
                .url(TaskStatus.CHANGE_PASSWORD)
                .addHeader(tokenName,tokenValue)
                .post(body)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求链接失败
                new StringBuilder().append("=======================").append(e.getMessage());
                Toaster.makeText("修改密码请求失败").show();

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    JSONObject jsonObject=JSON.parseObject(response.body().string());
                    if(jsonObject.getString("msg").equals("修改密码成功")){
                        // Nothing from the reply is passed on; the callback only signals that the
                        // server accepted the change.
                        accountUpdateCallback.onPasswordChanged();
                    }else {
                        Toaster.makeText(jsonObject.getString("log")).show();
                    }
                } else {
                    new StringBuilder().append("===修改密码返回值有误===").append(response.message());
                    response.close();
                    Toaster.makeText("修改密码返回值有误").show();
                }
            }
        });
    }

    /**
     * 提交反馈内容
     * @param userId
     * @param reportContent
     * @param contact
     * @param pathOfImage
     */
    public void submitFeedback(Integer userId, String reportContent,String contact,String pathOfImage) {
        // Manufacturer and release are joined with no separator, so a manufacturer "Acme" on
        // release "13" gives "Acme13".
        String system = Build.MANUFACTURER +Build.VERSION.RELEASE;
        String device = Build.MODEL;
        //构建请求体
        RequestBody body = null;
        //创建文件名和后缀
        if (!pathOfImage.equals("")) {
            // The suffix runs from the last dot to the end: "/files/shot.png" gives ".png" and the
            // upload name "image.png". A path with no dot makes lastIndexOf return -1, and
            // substring then throws.
            String suffix = pathOfImage.substring(pathOfImage.lastIndexOf("."), pathOfImage.length());
            String fileName = "image" + suffix;
            // Multipart form with the file under "reportedImg" plus the same text fields as the
            // form branch; the file is read when the request body is written, not at this point.
            body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("reportedImg", fileName, RequestBody.create(imageMediaType, new File(pathOfImage)))
                    .addFormDataPart("reportContent", reportContent)
                    .addFormDataPart("contact", contact)
                    .addFormDataPart("user", String.valueOf(userId))
                    .addFormDataPart("system", system)
                    .addFormDataPart("device", device)
                    .addFormDataPart("appVersion", TaskStatus.APP_VERSION)
                    .build();
        } else {
            // Same six text fields as the multipart branch, form-encoded, with no attachment.
            body = new FormBody.Builder()
                    .add("reportContent", reportContent)
                    .add("contact", contact)
                    .add("user", String.valueOf(userId))
                    .add("system", system)
                    .add("device", device)
                    .add("appVersion", TaskStatus.APP_VERSION)
                    .build();
        }
        // No token header is added, so feedback is posted without the caller's login token.
        Request request = new Request.Builder()
                .url(TaskStatus.SUBMIT_FEEDBACK)
                .post(body)
                .build();
        // A network failure only shows a fixed message; feedbackCallback is not called.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求链接失败
                new StringBuilder().append("=======================").append(e.getMessage());
                Toaster.makeText("提交反馈请求失败").show();

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    JSONObject jsonObject=JSON.parseObject(response.body().string());
                    //成功
                    if(jsonObject.getString("msg").equals("反馈成功")){
                        // Success runs the callback first, then shows the reply's msg text as a
                        // toast.
                        feedbackCallback.onFeedbackSent();
                        Toaster.makeText(jsonObject.getString("msg")).show();
                    }else {
                        Toaster.makeText(jsonObject.getString("log")).show();
                    }
                } else {
                    new StringBuilder().append("====上传反馈返回值有误=======").append(response.message());
                    response.close();
                    Toaster.makeText("提交反馈返回值有误").show();
                }
            }
        });
    }

    /**
     * 埋点
     * @param data
     */
    public void uploadTraceData(Map<String, Object> data) {
        // Copies six entries from data, renaming snake_case keys to the camelCase names the
        // request uses; a key missing from data is put in as null.
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("traceAddTasks",data.get("trace_add_task"));
        jsonObject.put("traceClickLists",data.get("trace_click_list"));
        jsonObject.put("traceStartups",data.get("trace_startup"));
        jsonObject.put("traceClickShowTypes",data.get("trace_click_show_type"));
        jsonObject.put("traceClickStatuses",data.get("trace_click_status"));
        jsonObject.put("traceClickTasks",data.get("trace_click_task"));

        // The whole object is serialized with String.valueOf and sent as the JSON body, with no
        // token header.
        RequestBody requestBody = RequestBody.create(jsonMediaType, String.valueOf(jsonObject));
        //定义rquest对象，封装请求相关信息
        Request request = new Request.Builder()
                .url(TaskStatus.UPLOAD_TRACE)//对应服务器地址
                .addHeader("Content-Type", "application/json")
                .post(requestBody)
                .build();
        // A failed upload is silent: no message, and traceCallback is not called.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求链接失败
                new StringBuilder().append("=======================").append(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //得到服务器返回的具体内容
                if(response.code() == 200){
                    JSON.parseObject(response.body().string());
                    // Called for any HTTP 200 reply; the body is parsed just before, so a body
                    // that is not JSON throws before this call.
                    traceCallback.onTraceUploaded();
                } else {
                    new StringBuilder().append("===埋点数据上传返回值有误===").append(response.message());
                    response.close();
                }
            }
        });
    }

    /**
     * 同步任务方法
     * @param data
     * @param userId
     * @param tokenName
     * @param tokenValue
     */
    public void syncTasks(Map<String, Object> data, int userId,String tokenName,String tokenValue) {
        //将map集合转化为要请求的数据
        List<Task> clientTasks = (List<Task>) data.get("Task");
        // The casts check only that each value is a List; element types are not checked here, and
        // a missing key gives null.
        List<TaskStep> clientSteps = (List<TaskStep>) data.get("TaskStep");
        List<OnlyTaskList> clientLists = (List<OnlyTaskList>) data.get("TaskList");

        // A null list is sent as an empty string rather than "[]" and counts as 0 toward
        // clientItemCount.
        String tasksJson=clientTasks == null ? "" : JSON.toJSONString(clientTasks);
        // Each list is serialized on its own, so the server receives three separate JSON strings.
        String stepsJson=clientSteps == null ? "" : JSON.toJSONString(clientSteps);
        String listsJson=clientLists == null ? "" : JSON.toJSONString(clientLists);

        //客户端要同步的数据总数，集合为空时记为0
        int clientItemCount = (clientTasks == null ? 0 : clientTasks.size()) +
                (clientSteps == null ? 0 : clientSteps.size()) +
                (clientLists == null ? 0 : clientLists.size());

        // The three payloads and the user id go out in one form. clientItemCount never leaves the
        // client; it is only compared with the reply.
        FormBody body = new FormBody.Builder()
                .add("tasks", tasksJson)
                .add("steps", stepsJson)
                .add("lists", listsJson)
                .add("userId", String.valueOf(userId))
                .build();

        // The caller's token pair is sent as a header, with the name and value passed straight
        // through.
        Request request = new Request.Builder()
                .url(TaskStatus.SYNC_TASKS)
                .addHeader(tokenName,tokenValue)
                .post(body)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new StringBuilder().append("=======================").append(e.getMessage());
                // Network failures reach the callback with a fixed message, unlike a body code
                // other than 200, which only shows a toast.
                taskSyncCallback.onSyncFailed("同步失败，请检查网络连接");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData;
                // HTTP status and the body's "code" field are checked separately; both must be 200
                // before the sync result is used.
                if(response.code() == 200){
                    responseData=response.body().string();
                    JSONObject jsonObject = JSON.parseObject(responseData);
                    // The cast to int requires "code" to be present and numeric; a missing field
                    // fails here instead of reaching the else branch.
                    if ((int) jsonObject.get("code") == 200) {
                        // Each return field is expected as a JSON string holding an array. A
                        // missing field is null, which the equals checks below reach only when
                        // clientItemCount is 0, and which the parse methods turn into a null map.
                        String tasksReturn = (String) jsonObject.get("tasksReturn");
                        String stepsReturn = (String) jsonObject.get("stepsReturn");
                        String listsReturn = (String) jsonObject.get("listsReturn");
                        // operateCount must be present; unboxing a missing value throws before the
                        // acceptance check runs.
                        int operateCount = (int) jsonObject.get("operateCount");
                        // The reply is accepted in two cases. If the client sent items, the server
                        // must report at least as many operations: 3 tasks + 2 steps + 0 lists
                        // give clientItemCount 5, so an operateCount of 5 or more passes and 4
                        // fails. If nothing was sent, at least one returned array must differ
                        // from "[]".
                        if (clientItemCount > 0 && operateCount >= clientItemCount
                                || clientItemCount == 0 && (!tasksReturn.equals("[]") || !stepsReturn.equals("[]") || !listsReturn.equals("[]"))) {
                            new StringBuilder().append("=======================").append(responseData);
                            // The three server arrays become id-keyed maps; "[]" gives an empty
                            // map, so a reply can update one kind of item while leaving the others
                            // untouched.
                            Map<Long, Task> taskMap = parseTasks(tasksReturn);
                            Map<Long, TaskStep> taskStepMap = parseTaskSteps(stepsReturn);
                            Map<Long, OnlyTaskList> tasksListMap = parseOnlyTaskLists(listsReturn);
                            // The original client lists go back alongside the server maps, so the
                            // receiver can match what was sent against what came back.
                            taskSyncCallback.onTasksSynced(taskMap, taskStepMap, tasksListMap, clientTasks, clientSteps, clientLists);
                        } else {
                            new StringBuilder().append("=======================").append(responseData);
                            // A rejected reply shows a toast and calls neither callback method, so
                            // no local state is updated from it.
                            Toaster.makeText("数据有错误，请重试或向开发者反馈").show();
                        }
                    }else {
                        // A body code other than 200 shows the reply's msg; onSyncFailed is not
                        // called on this path.
                        Toaster.makeText((String) jsonObject.get("msg")).show();
                    }
                }else{
                    new StringBuilder().append("=================").append(response.message());
                    response.close();
                    // Any HTTP status other than 200 reports through onSyncFailed with a fixed
                    // server-error message.
                    taskSyncCallback.onSyncFailed("服务器有错误，请重试或向开发者反馈");
                }

            }
        });
    }


    /**
     * 发送短信验证码
     * @param telephone
     */
    public void sendSmsCode(String telephone) {
        // The only field is the telephone number, form-encoded; no token is needed, since this
        // runs before login.
        FormBody body = new FormBody.Builder()
                .add("telephone",telephone)
                .build();
        //定义rquest对象，封装请求相关信息
        Request request = new Request.Builder()
                .url(TaskStatus.SEND_SMS_CODE)//对应服务器地址
                .addHeader("Content-Type", "application/json")
                .post(body)
                .build();
        //当请求加入队列之后，就要去执行，根据服务器的响应来做出处理
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求链接失败
                new StringBuilder().append("=======================").append(e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //得到服务器返回的具体内容
                if(response.code() == 200){
                    //得到的返回值是json字符串
                    JSONObject jsonObject=JSON.parseObject(response.body().string());
                    // The sent-code text is shown as is; any other msg shows the reply's log
                    // field. No callback is involved.
                    if(jsonObject.getString("msg").equals("短信验证码已经发送")){
                        Toaster.makeText(jsonObject.getString("msg")).show();
                    }else {
                        Toaster.makeText(jsonObject.getString("log")).show();
                    }
                } else {
                    new StringBuilder().append("验证码返回值有误========").append(response.message());
                    response.close();
                    Toaster.makeText("验证码返回值有误").show();
                }
            }
        });
    }

    /**
     *
     * @param first
     * @param type
     * @param second
     */
    public void login(String first,String type,String second) {

        // Both channel fields get the same TaskStatus.CHANNEL value on every login.
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("registerChannel",TaskStatus.CHANNEL);
        jsonObject.put("currentChannel",TaskStatus.CHANNEL);
        // type chooses the credential fields: "code" sends telephone and otpCode, "password" sends
        // email and password, "wx" sends first as wxUserCode, and "qq" sends openId and nickname.
        // Any other type sends only the channels, type and fingerprint.
        if(type.equals("code")){
            jsonObject.put("telephone",first);
            jsonObject.put("otpCode",second);
        } else if (type.equals("password")) {
            jsonObject.put("email",first);
            jsonObject.put("password",second);
        }else if(type.equals("wx")){
            jsonObject.put("wxUserCode",first);
        }else if(type.equals("qq")){
            jsonObject.put("qqOpenId",first);
            jsonObject.put("qqNickName",second);
        }
        jsonObject.put("type",type);
        // The device's Build.FINGERPRINT string is sent under lastLoginMac.
        jsonObject.put("lastLoginMac", Build.FINGERPRINT);
        RequestBody requestBody = RequestBody.create(jsonMediaType, String.valueOf(jsonObject));
        Request request = new Request.Builder()
                .url(TaskStatus.LOGIN)
                .addHeader("Content-Type", "application/json")
                .post(requestBody)
                .build();
        //异步加入请求队列
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求链接失败
                new StringBuilder().append("=======================").append(e.getMessage());
                LoadingHelper.dismiss();
                Toaster.makeText("登录请求失败").show();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //得到服务器返回的状态码  response.code() 为 200 即成功
                if(response.code() == 200){
                    JSONObject jsonObject= JSON.parseObject(response.body().string());
                    // Three success texts are accepted, one for each login path; any other msg
                    // shows the reply's log field.
                    if(jsonObject.getString("msg").equals("密码登录成功")||jsonObject.getString("msg").equals("验证码登录成功")||jsonObject.getString("msg").equals("第三方登录成功")){
                        // The token name and value come from the nested loginToken object; a reply
                        // without it fails when its fields are read.
                        JSONObject loginToken=jsonObject.getJSONObject("loginToken");
                        String tokenName=loginToken.getString("tokenName");
                        String tokenValue=loginToken.getString("tokenValue");
                        JSONObject userInfo = jsonObject.getJSONObject("userinfo");
                        // userId is read as an Integer and unboxed when passed to onLoggedIn, so a
                        // reply without it throws before the callback runs.
                        Integer userId=userInfo.getInteger("userId");
                        String telephone=userInfo.getString("telephone");
                        String email=userInfo.getString("email");
                        String wxNickName=userInfo.getString("wxNickName");
                        String qqNickName=userInfo.getString("qqNickName");
                        String wxOpenId=userInfo.getString("wxOpenId");
                        String qqOpenId=userInfo.getString("qqOpenId");
                        // Contact fields that the reply lacks arrive as null; only userId must be
                        // present.
                        loginCallback.onLoggedIn(tokenName,tokenValue,userId,telephone,email,wxNickName,qqNickName,wxOpenId,qqOpenId);
                    }else {
                        Toaster.makeText(jsonObject.getString("log")).show();
                    }
                } else {
                    new StringBuilder().append("====登录请求返回值有误=======").append(response.message());
                    response.close();
                    Toaster.makeText("登录请求返回值有误").show();
                }
                // Dismissal follows either branch of the status check, so a completed login reply
                // ends the loading state on success or error.
                LoadingHelper.dismiss();
            }
        });

    }

    /**
     * 绑定邮箱地址
     * @param userId
     * @param email
     * @param password
     * @param tokenName
     * @param tokenValue
     */
    public void bindEmail(int userId,String email,String password,String tokenName,String tokenValue) {
        // The JSON body carries userId as a number together with the new email and password, sent
        // with the caller's token header.
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("userId",userId);
        jsonObject.put("password",password);
        jsonObject.put("email",email);
        RequestBody requestBody = RequestBody.create(jsonMediaType, String.valueOf(jsonObject));
        Request request = new Request.Builder()
                .url(TaskStatus.BIND_EMAIL)
                .addHeader(tokenName,tokenValue)
                .addHeader("Content-Type", "application/json")
                .post(requestBody)
                .build();
        //异步加入请求队列
        httpClient.newCall(request).enqueue(new Callback() {
            // A network failure here shows no message and calls no callback.
            @Override
            public void onFailure(Call call, IOException e) {
                //请求链接失败
                new StringBuilder().append("请求失败").append(e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    JSONObject jsonObject=JSON.parseObject(response.body().string());
                    if(jsonObject.getString("msg").equals("绑定成功")){
                        // The callback receives the email the caller passed, not a value read from
                        // the reply.
                        accountUpdateCallback.onEmailBound(email);
                    }else {
                        Toaster.makeText(jsonObject.getString("log")).show();
                    }
                } else {
                    new StringBuilder().append("===绑定邮箱返回值有误===").append(response.message());
                    response.close();
                    Toaster.makeText("绑定邮箱返回值有误").show();
                }
            }
        });
    }

    /**
     * 绑定手机号
     * @param userId
     * @param newPhone
     * @param otpCode
     * @param tokenName
     * @param tokenValue
     */
    public void bindPhone(int userId,String newPhone,String otpCode,String tokenName,String tokenValue) {
        JSONObject jsonObject=new JSONObject();
        // userId is sent as a string here, while bindEmail and unbindThirdParty send it as a JSON
        // number.
        jsonObject.put("userId",String.valueOf(userId));
        jsonObject.put("newPhone",newPhone);
        jsonObject.put("otpCode",otpCode);
        RequestBody requestBody = RequestBody.create(jsonMediaType, String.valueOf(jsonObject));
        Request request = new Request.Builder()
                .url(TaskStatus.BIND_PHONE)
                .addHeader("Content-Type", "application/json")
                .addHeader(tokenName,tokenValue)
                .post(requestBody)
                .build();
        //异步加入请求队列
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求链接失败
                new StringBuilder().append("请求失败").append(e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    JSONObject jsonObject=JSON.parseObject(response.body().string());
                    if(jsonObject.getString("msg").equals("绑定成功")){
                        // The callback receives the caller's newPhone, as in changePhone.
                        phoneCallback.onPhoneBound(newPhone);
                    }else {
                        Toaster.makeText(jsonObject.getString("log")).show();
                    }
                } else {
                    new StringBuilder().append("===绑定手机返回值有误===").append(response.message());
                    response.close();
                    Toaster.makeText("绑定手机返回值有误").show();
                }
            }
        });
    }

    /**
     * 绑定第三方登录方式
     * @param userId
     * @param wxUserCode
     * @param openId
     * @param openName
     * @param type
     * @param tokenName
     * @param tokenValue
     */
    public void bindThirdParty(int userId,String wxUserCode,String openId,String openName,String type,String tokenName,String tokenValue) {
        // userId goes in as a JSON number before the type-specific fields are added.
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("userId",userId);
        // type chooses the fields. "wx" sends wxUserCode as wxCode, and "qq" sends openId and
        // openName. Any other value sends only userId and type.
        if(type.equals("wx")){
            jsonObject.put("wxCode",wxUserCode);
        }else if(type.equals("qq")){
            jsonObject.put("qqOpenId",openId);
            jsonObject.put("qqNickName",openName);
        }
        // type is always sent, including values other than "wx" and "qq".
        jsonObject.put("type",type);
        RequestBody requestBody = RequestBody.create(jsonMediaType, String.valueOf(jsonObject));
        Request request = new Request.Builder()
                .url(TaskStatus.BIND_THIRD_PARTY)
                .addHeader(tokenName,tokenValue)
                .addHeader("Content-Type", "application/json")
                .post(requestBody)
                .build();
        //异步加入请求队列
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求链接失败
                new StringBuilder().append("请求失败").append(e.getMessage());
                // Both handlers dismiss the loading state, so it ends whether or not the request
                // reaches the server.
                LoadingHelper.dismiss();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    JSONObject jsonObject=JSON.parseObject(response.body().string());
                    if(jsonObject.getString("msg").equals("绑定成功")){
                        // The callback receives the reply's "bindThird" value, not type.
                        thirdPartyBindCallback.onThirdPartyBound(jsonObject.getString("bindThird"));
                    }else {
                        Toaster.makeText(jsonObject.getString("log")).show();
                    }
                } else {
                    new StringBuilder().append("===绑定返回值有误===").append(response.message());
                    response.close();
                    Toaster.makeText("绑定返回值有误").show();
                }
                LoadingHelper.dismiss();
            }
        });
    }

    /**
     * 用于检查是否是新用户
     * @param account  邮箱
     */
    public void checkNewUser(String account) {
        // Only the account string is sent, under the key "email", with no token header, since this
        // runs before login.
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("email",account);
        RequestBody requestBody = RequestBody.create(jsonMediaType, String.valueOf(jsonObject));
        Request request = new Request.Builder()
                .url(TaskStatus.CHECK_NEW_USER)
                .addHeader("Content-Type", "application/json")
                .post(requestBody)
                .build();
        //异步加入请求队列
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求链接失败
                new StringBuilder().append("=======================").append(e.getMessage());
                LoadingHelper.dismiss();
                Toaster.makeText("登录检查请求失败").show();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //得到服务器返回的状态码  response.code() 为 200 即成功
                if(response.code() == 200){
                    JSONObject jsonObject= JSON.parseObject(response.body().string());
                    if(jsonObject.getString("msg").equals("success")){
                        // The data field is unboxed, so a reply without it throws here; false
                        // means a new user and true an existing one.
                        if(!jsonObject.getBoolean("data")){
                            loginCallback.onNewUser();
                        }else if(jsonObject.getBoolean("data")){
                            loginCallback.onExistingUser();
                        }
                    }else {
                        Toaster.makeText(jsonObject.getString("log")).show();
                    }
                } else {
                    new StringBuilder().append("====检查是否新用户返回值有误=======").append(response.message());
                    response.close();
                    Toaster.makeText("登录检查返回值有误").show();
                }
                LoadingHelper.dismiss();
            }
        });

    }

    /**
     * 用于检查是否绑定第三方
     * @param userId
     * @param wxCode
     * @param qqOpenId
     * @param type
     */
    public void checkThirdPartyBinding(Integer userId,String wxCode,String qqOpenId,String type) {
        // userId is sent as given; being an Integer, null is accepted here and passed into the
        // JSON body.
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("userId",userId);
        // For "wx" wxCode is sent, for "qq" qqOpenId. Any other type sends only userId and type.
        if(type.equals("wx")){
            jsonObject.put("wxCode",wxCode);
        }else if(type.equals("qq")){
            jsonObject.put("qqOpenId",qqOpenId);
        }
        jsonObject.put("type",type);
        RequestBody requestBody = RequestBody.create(jsonMediaType, String.valueOf(jsonObject));
        Request request = new Request.Builder()
                .url(TaskStatus.CHECK_THIRD_PARTY_BINDING)
                .addHeader("Content-Type", "application/json")
                .post(requestBody)
                .build();
        //异步加入请求队列
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求链接失败
                new StringBuilder().append("=======================").append(e.getMessage());
                LoadingHelper.dismiss();
                Toaster.makeText("绑定检查请求失败").show();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //得到服务器返回的状态码  response.code() 为 200 即成功
                if(response.code() == 200){
                    JSONObject jsonObject=JSON.parseObject(response.body().string());
                    if(jsonObject.getString("msg").equals("success")){
                        // data is kept as a Boolean and passed on without unboxing, so a missing
                        // field reaches the callback as null.
                        Boolean isBound=jsonObject.getBoolean("data");
                        new StringBuilder().append("是否是新的三方：").append(isBound);
                        newThirdPartyCallback.onThirdPartyChecked(isBound);
                    }else {
                        Toaster.makeText(jsonObject.getString("log")).show();
                    }
                } else {
                    new StringBuilder().append("====检查是否绑定第三方返回值有误=======").append(response.message());
                    response.close();
                    Toaster.makeText("绑定第三方检查返回值有误").show();
                }
                LoadingHelper.dismiss();
            }
        });
    }

    /**
     * 注销账号
     * @param userId
     * @param type
     * @param first
     * @param second
     * @param tokenName
     * @param tokenValue
     */
    public void cancelAccount(int userId,String type,String first,String second,String tokenName,String tokenValue) {
        // Cancellation sends the current channel and type together with the credentials that prove
        // ownership of the account.
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("currentChannel",TaskStatus.CHANNEL);
        // type chooses the proof fields: "telephone" sends number and otpCode, "email" sends
        // address and password, "wx" and "qq" send first as the open id. Other values send no
        // proof fields.
        if(type.equals("telephone")){
            jsonObject.put("telephone",first);
            jsonObject.put("otpCode",second);
        } else if (type.equals("email")) {
            jsonObject.put("email",first);
            jsonObject.put("password",second);
        }else if(type.equals("wx")){
            jsonObject.put("wxOpenId",first);
        }else if(type.equals("qq")){
            jsonObject.put("qqOpenId",first);
        }
        jsonObject.put("type",type);
        // The same Build.FINGERPRINT field that login sends is included, under the same key.
        jsonObject.put("lastLoginMac", Build.FINGERPRINT);
        RequestBody requestBody = RequestBody.create(jsonMediaType, String.valueOf(jsonObject));
        Request request = new Request.Builder()
                .url(TaskStatus.CANCEL_ACCOUNT)
                .addHeader("Content-Type", "application/json")
                .addHeader(tokenName,tokenValue)
                .post(requestBody)
                .build();
        //异步加入请求队列
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求链接失败
                new StringBuilder().append("====请求失败=======").append(e.getMessage());
                LoadingHelper.dismiss();
                Toaster.makeText("注销请求失败，请检查网络").show();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //得到服务器返回的状态码  response.code() 为 200 即成功
                if(response.code() == 200){
                    JSONObject jsonObject=JSON.parseObject(response.body().string());
                    // Only this exact success text reaches the callback; any other msg shows the
                    // reply's log field.
                    if(jsonObject.getString("msg").equals("注销成功")){
                        unregisterCallback.onUnregistered();
                    }else {
                        Toaster.makeText(jsonObject.getString("log")).show();
                    }
                } else {
                    new StringBuilder().append("===注销返回值有误===").append(response.message());
                    response.close();
                    Toaster.makeText("注销返回值有误").show();
                }
                LoadingHelper.dismiss();
            }
        });
    }

    //getter.setter
    public OkHttpClient getHttpClient() {
        // Returns the static client, which is the one built by the most recently constructed
        // AccountManager.
        return httpClient;
    }



}
