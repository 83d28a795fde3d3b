/*
 * Periodically compares a server-supplied permission list with the permissions actually granted on
 * the device, records the missing ones locally, reports them to the server and shows a web page
 * listing them. start schedules checkMTPermStatu on a timer. That method reads the exception log
 * table t_CMoni_MTPermExcepLog and compares each row of the permission table t_CMoni_MTPerm with
 * the device, through getMTNoSaveExcePerm. When t_CMoni_MTPerm is empty, getMTNoSaveExcePerm calls
 * getMTPermFromData, which downloads and stores the list and calls checkMTPermStatu again. Missing
 * permissions travel between methods as strings, with fields joined by "&" and entries by "@".
 * saveMTNoperm splits them back by position, so the field order must stay the same everywhere.
 */
package plugins.sys.khdjc.bz;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.jalvilio.sys.DBOperator;
import com.jalvilio.sys.SshionActivity;
import com.jalvilio.sys.SsionApplication;
import com.jalvilio.sys.UserInfo;
import com.jalvilio.sys.util.ComUtil;
import com.jalvilio.sys.util.Globals;
import com.jalvilio.sys.util.HttpUtil;
import com.jalvilio.sys.util.NetSwitchUtil;
import com.jalvilio.sys.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTPermStatu {
    /**
     * Holds the list last passed to openNoMTPermPage. It is replaced, not appended to, by
     * setMTNoPermBuilder.
     */
    private static StringBuilder mTPermStatusBuilder = new StringBuilder();
    /**
     * Check period in minutes. The schedule call turns it into milliseconds: 2 * 60 * 1000 =
     * 120000.
     */
    private static long SMSJ=2; //检测间隔（分钟）
    /**
     * Current timer, or null when no check is scheduled.
     */
    private static Timer mTimer=null;

    /**
     * 开始定时检测权限打开情况
     * @param context
     */
    public static void start(final Context context) {
        // Cancelling any earlier timer first means repeated start calls leave a single schedule
        // running.
        stop();
        mTimer = new Timer();
        // A delay of 0 runs the first check at once. java.util.Timer runs the task on its own
        // background thread, which is why openNoMTPermPage posts its UI work to a handler.
        mTimer.schedule(new TimerTask() {
            public void run() {
                // Checks are skipped until a user id is set. Each tick opens its own database and
                // closes it after the check, so no connection is held between ticks.
                if(!UserInfo.getUserid().equals("")){//如果已经登录，则检测
                    SQLiteDatabase db = DBOperator.getDatabase(context);
                    checkMTPermStatu(db, context); //按标准权限列表对比终端权限实际使用情况
                    if (db != null) db.close();
                }
            }
        }, 0 ,SMSJ* 60 * 1000);//每隔2分钟 执行一次
    }

    /**
     * 停止定时检测权限打开情况
     */
    public static void stop(){
        if(mTimer!=null){
            mTimer.cancel();
            mTimer=null;
        }
    }

    /**
     * 获取服务器上对应组织的权限列表
     * @param db
     */
    public static void getMTPermFromData(SQLiteDatabase db, Context context){
        // Without a group id, no request is sent and nothing changes.
        if(!UserInfo.getGroupid().equals("")){
            boolean permisChange=false; //权限是否发生了变化
            Map<String, String> params = new Hashtable<String, String>();
            params.put("GroupId", UserInfo.getGroupid());
            // The response is expected to be a JSON array of objects whose permid, permcode,
            // permnumber, permname, ostype, orderno and remarks fields are read as strings. An
            // empty reply skips all local work.
            String retStr = StringUtil.null2String(HttpUtil.post(Globals.WEB_URL+ "/app/plugins/bui/khdjc/bz.xp?doAction=getMTPerm", params)).trim();
            try {
                if (!retStr.equals("")) {
                    Cursor permCursor = db.rawQuery("select * from t_CMoni_MTPerm order by orderNo Asc", null);
                    int count = permCursor.getCount();
                    permCursor.close();
                    // With an empty local table the server rows are inserted without comparing.
                    // A list with no ostype "1" entry leaves the table empty, and checking it then
                    // would fetch the list again through getMTNoSaveExcePerm, endlessly.
                    if (count == 0){
                        getMTNewPermDataList(db,context,retStr,permCursor);//如果内部没有数据，则直接将其插入表中
                        if (DatabaseUtils.queryNumEntries(db, "t_CMoni_MTPerm") > 0) checkMTPermStatu(db,context);
                    }
                    else{//如果内部有已经保存的数据，则先跟服务器新下载的数据进行比较，如果有变化，则覆盖保存权限表，没变化则不用管
                        // A change replaces the stored list. getMTNewPermDataList inserts the rows
                        // and uploads the granted ones, then saveServerPermData deletes the table
                        // and inserts the rows again, so the table ends with one copy of each
                        // ostype "1" row.
                        permisChange=permIsChanged(db,retStr);
                        if(permisChange){//如果发生了变化，重新保存权限
                            getMTNewPermDataList(db, context, retStr, permCursor);
                            saveServerPermData(db, retStr);
                        }
                        // The device check runs whether or not the list changed.
                        checkMTPermStatu(db,context);            //检测权限更改后的权限使用情况，判断是否正常。
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断权限是否发生了变化
     * @param db
     * @param retStr
     * @throws JSONException
     */
    public static boolean permIsChanged(SQLiteDatabase db,String retStr) throws JSONException {
        String permId = null, permCode = null, permName = null, remarks = null, permnumber = null, orderNo = null;    //终端的权限列表
        //把原有的拼接成字符串比较哈希值
        Cursor prevPermCursor = db.rawQuery("select * from t_CMoni_MTPerm order by orderNo Asc", null);
        int prevcount = prevPermCursor.getCount();
        StringBuilder prevPermBuilder = new StringBuilder();
        // Fields of each local row are concatenated in orderNo order with no separator, in the
        // same field order the server side uses below.
        if (prevcount>0){
            while (prevPermCursor.moveToNext()) {
                permId = prevPermCursor.getString(prevPermCursor.getColumnIndex("permId")).trim();
                prevPermBuilder.append(permId);
                permCode = prevPermCursor.getString(prevPermCursor.getColumnIndex("permCode")).trim();
                prevPermBuilder.append(permCode);
                permnumber = String.valueOf(prevPermCursor.getLong(prevPermCursor.getColumnIndex("permnumber"))).trim();
                prevPermBuilder.append(permnumber);
                permName = prevPermCursor.getString(prevPermCursor.getColumnIndex("permName")).trim();
                prevPermBuilder.append(permName);
                orderNo  = String .valueOf(prevPermCursor.getLong(prevPermCursor.getColumnIndex("orderNo"))).trim();
                prevPermBuilder.append(orderNo);
                remarks = prevPermCursor.getString(prevPermCursor.getColumnIndex("remarks")).trim();
                prevPermBuilder.append(remarks);
            }
        }
        if (prevPermCursor != null) prevPermCursor.close();

        //把服务器上的新下载权限列表拼接字符串比较哈希值
        StringBuilder serverPermBuilder = new StringBuilder();
        JSONArray mTPermArray = new JSONArray(retStr);
        for (int i = 0; i < mTPermArray.length(); i++) {
            String mTPermString = mTPermArray.getString(i);
            JSONObject mTPermObject = new JSONObject(mTPermString);
            if(!mTPermObject.getString("ostype").equals("1")) continue; //只有ostype为1的权限保存在本地表中
            String permid = mTPermObject.getString("permid").trim();
            serverPermBuilder.append(permid);
            String permcode = mTPermObject.getString("permcode").trim();
            serverPermBuilder.append(permcode);
            permnumber = mTPermObject.getString("permnumber");
            serverPermBuilder.append(permnumber);
            permName = mTPermObject.getString("permname").trim();
            serverPermBuilder.append(permName);
            orderNo = mTPermObject.getString("orderno").trim();
            serverPermBuilder.append(orderNo);
            remarks = mTPermObject.getString("remarks").trim();
            serverPermBuilder.append(remarks);
        }
        // The two fingerprints are compared only by String.hashCode. A row p1, CAM, 3, Camera, 1,
        // x gives "p1CAM3Camera1x" on both sides, so the hashes match and false is returned. A
        // changed field or row order normally changes the hash.
        int prevPerm=prevPermBuilder.toString().trim().hashCode();
        int serverPerm=serverPermBuilder.toString().trim().hashCode();
        return prevPerm != serverPerm;
    }

    /**
     * 把服务器上的权限列表保存本地终端表中
     * @param db
     * @param retStr
     * @throws JSONException
     * @throws NumberFormatException
     * @throws SQLException
     */
    public static void getMTNewPermDataList(SQLiteDatabase db, Context context, String retStr, Cursor permCursor) throws JSONException, NumberFormatException, SQLException {
        // This local builder hides the static field of the same name, so the shared list is not
        // touched here.
        StringBuilder mTPermStatusBuilder = new StringBuilder();
        JSONArray mTPermArray = new JSONArray(retStr);
        for(int i=0; i<mTPermArray.length(); i++){
            String mTPermString = mTPermArray.getString(i);
            JSONObject mTPermObject = new JSONObject(mTPermString);
            String permid = mTPermObject.getString("permid");
            String permcode = mTPermObject.getString("permcode");
            // A non-numeric permnumber or orderno throws NumberFormatException and ends the loop.
            // Rows inserted before it stay, because no transaction is used.
            Integer permnumber = Integer.parseInt(mTPermObject.getString("permnumber"));
            String permName = mTPermObject.getString("permname");
            String osType = mTPermObject.getString("ostype");
            long orderNo = Long.parseLong(mTPermObject.getString("orderno"));
            String remarks = mTPermObject.getString("remarks");
            if(osType.equals("1")){
                db.execSQL("insert into t_CMoni_MTPerm(permid,permcode,permnumber,permName,orderNo,remarks) values(?,?,?,?,?,?)", new Object[] { permid, permcode , permnumber, permName, orderNo, remarks});
                //验证终端权限实际是否打开
                boolean isPhonePerm = ComUtil.isPermissionGranted(permcode, context);
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT&&permnumber!=null&&permnumber.intValue()!=45){//这是获取用量数据，不需要检测
                    boolean isMtPerm = ComUtil.isPermissionGranted(context,permnumber);
                    if(isPhonePerm) isPhonePerm=isMtPerm;
                }
                //如果权限已经打开，则将其添加到权限使用情况列表
                StringBuilder mTPermstatu = new StringBuilder();
                // Only granted permissions are reported here, each as seven "&" fields ending with
                // the open flag.
                if(isPhonePerm){
                    mTPermstatu.append(permcode);//权限码
                    mTPermstatu.append("&");
                    mTPermstatu.append(permnumber);//权限数字码
                    mTPermstatu.append("&");
                    mTPermstatu.append(permName);//权限名称
                    mTPermstatu.append("&");
                    mTPermstatu.append(remarks);//权限描述
                    mTPermstatu.append("&");
                    mTPermstatu.append(permid); //权限ID
                    mTPermstatu.append("&");
                    mTPermstatu.append(orderNo); //权限排序号
                    mTPermstatu.append("&");
                    mTPermstatu.append(MoniMTStatus.booleanToStr(isPhonePerm)); //权限是否打开的情况
                    mTPermStatusBuilder.append(mTPermstatu).append("@");
                }
            }
        }
        if (permCursor != null) permCursor.close();
        // A single upload covers the whole list, after the trailing "@" is removed. When no
        // permission is granted, nothing is sent.
        if(mTPermStatusBuilder.length()>1){
            mTPermStatusBuilder.deleteCharAt(mTPermStatusBuilder.length()-1);
            uploadMTPermExcStatusLog(context, mTPermStatusBuilder);
        }
    }

    /**
     * 把服务器上新下载的权限列表覆盖保存到本地表中
     * @param db
     * @param retStr
     * @throws JSONException
     * @throws NumberFormatException
     * @throws SQLException
     */
    public static void saveServerPermData( SQLiteDatabase db, String retStr) throws JSONException, NumberFormatException, SQLException {
        // The whole table is cleared first. Because there is no transaction, a parse failure
        // partway leaves only the rows before it.
        db.execSQL("delete  from t_CMoni_MTPerm ", new Object[] {});
        JSONArray mTPermArray = new JSONArray(retStr);
        for(int i=0; i<mTPermArray.length(); i++){
            String mTPermString = mTPermArray.getString(i);
            JSONObject mTPermObject = new JSONObject(mTPermString);
            String permid = mTPermObject.getString("permid");
            String permcode = mTPermObject.getString("permcode");
            // Unlike getMTNewPermDataList, permnumber is parsed as long here, so values beyond the
            // int range are accepted.
            long permnumber = Long.parseLong(mTPermObject.getString("permnumber"));
            String permName = mTPermObject.getString("permname");
            String osType = mTPermObject.getString("ostype");
            long orderNo = Long.parseLong(mTPermObject.getString("orderno"));
            String remarks = mTPermObject.getString("remarks");
            if(osType.equals("1")){
                db.execSQL("insert into t_CMoni_MTPerm(permid,permcode,permnumber,permName,orderNo,remarks) values(?,?,?,?,?,?)", new Object[] { permid, permcode, permnumber, permName, orderNo, remarks });
            }
        }
    }

    /**
     * 按照标准的权限码清单检测本地权限打开情况
     * @param db
     * @param context
     */
    public static void checkMTPermStatu(SQLiteDatabase db,Context context) {
        StringBuilder mTPermStatusBuilder_OnLine= new StringBuilder();
        // Rows with isExce=1 are the permissions already recorded as missing. The count picks
        // between the first-detection path and the follow-up path.
        Cursor permExecCursor = db.rawQuery("select * from t_CMoni_MTPermExcepLog where isExce=1 order by orderNo Asc", null);
        int count = permExecCursor.getCount();
        if(count == 0){//如果以前没有权限检测异常日志，则以本地标准的权限码清单检测本地权限打开情况，有异常则保存、上传并打开权限异常界面
            ArrayList<String> permHasExce=new ArrayList<String>();
            // An empty exclusion list makes every missing permission count as new. If
            // t_CMoni_MTPerm is empty, the call fetches the list from the server instead and
            // returns an empty builder.
            mTPermStatusBuilder_OnLine=getMTNoSaveExcePerm(db,permHasExce ,context );
            if(mTPermStatusBuilder_OnLine.length()>0){
                saveMTNoperm(db, mTPermStatusBuilder_OnLine);// 把权限异常信息保存本地表
                String retString = StringUtil.null2String(uploadMTPermExcStatusLog(context,mTPermStatusBuilder_OnLine)).trim();//上传权限异常日志
                // Only a reply of exactly "success" marks every isExce=1 row as uploaded.
                // Otherwise the rows stay pending for uploadMTExcePerm.
                if("success".equals(retString)){
                    int isUpload=1;
                    int isExce=1;
                    db.execSQL("update t_CMoni_MTPermExcepLog set isUpload=? where isExce=?", new Object[] { isUpload,isExce });
                }
                openNoMTPermPage(context, mTPermStatusBuilder_OnLine);//打开权限异常界面
            }
        }
        else if(count>0){//如果以前检测验证过本地权限异常，则以终端权限打开情况表为依据，检验哪些权限没有打开，先把这些权限打开情况计入表，再加载表打开页面。
            ArrayList<String> permHasExce=new ArrayList<String>();  //已经进行过权限异常日志记录的权限ID
            // Collecting the logged ids keeps a permission that is still missing from being
            // inserted a second time on later ticks.
            while(permExecCursor.moveToNext()) {
                String permid =  permExecCursor.getString(permExecCursor.getColumnIndex("permId"));
                permHasExce.add(permid);
            }
            StringBuilder getMTNoSaveExcePerm = getMTNoSaveExcePerm(db, permHasExce, context);
            if(getMTNoSaveExcePerm.length()>0){saveMTNoperm(db,getMTNoSaveExcePerm);}//保存尚未在终端权限打开异常记录表中出现过的异常权限
            permExecCursor.close();
            // The log is read again so the rows saved just above appear in the page list.
            permExecCursor = db.rawQuery("select * from t_CMoni_MTPermExcepLog where isExce=1 order by orderNo Asc", null);
            StringBuilder mTPermStatusBuilder = new StringBuilder();
            // Entries built here carry five fields, without the order number and open flag.
            while (permExecCursor.moveToNext()) {
                String permcode = permExecCursor.getString(permExecCursor.getColumnIndex("permCode"));
                String permnumber = permExecCursor.getString(permExecCursor.getColumnIndex("permnumber"));
                String permName = permExecCursor.getString(permExecCursor.getColumnIndex("permName"));
                String remarks = permExecCursor.getString(permExecCursor.getColumnIndex("remarks"));
                String permid = permExecCursor.getString(permExecCursor.getColumnIndex("permId"));
                StringBuilder mTNoPerm = new StringBuilder();
                mTNoPerm.append(permcode);//权限码
                mTNoPerm.append("&");
                mTNoPerm.append(permnumber);//权限数字码
                mTNoPerm.append("&");
                mTNoPerm.append(permName);//权限名称
                mTNoPerm.append("&");
                mTNoPerm.append(remarks);//权限描述
                mTNoPerm.append("&");
                mTNoPerm.append(permid); //权限ID
                mTPermStatusBuilder.append(mTNoPerm).append("@");
            }
            // Pending rows are uploaded on every tick of this path, including rows left over from
            // earlier failed uploads.
            uploadMTExcePerm(db);//将所有未上传的权限打开异常信息上传
            if(mTPermStatusBuilder.length()>1){
                mTPermStatusBuilder.deleteCharAt(mTPermStatusBuilder.length() - 1);//移除字符串最后一个@
                openNoMTPermPage(context, mTPermStatusBuilder);
            }
        }
        permExecCursor.close();
    }

    /**
     * 上传本地所有未上传的权限异常记录。
     */
    public static void uploadMTExcePerm(SQLiteDatabase db) throws SQLException{
        ArrayList<String> uploadPermId  = new ArrayList<String>();
        // isUpload=0 marks rows whose report has not yet succeeded.
        Cursor isUploadPermExec = db.rawQuery("select * from t_CMoni_MTPermExcepLog where isExce=1 and isUpload=0 order by orderNo Asc", null);
        if(isUploadPermExec.getCount()>0){
            StringBuilder mTPermStatusBuilder = new StringBuilder();
            while(isUploadPermExec.moveToNext()) {
                String permcode = isUploadPermExec.getString(isUploadPermExec.getColumnIndex("permCode"));
                String permnumber =isUploadPermExec.getString(isUploadPermExec.getColumnIndex("permnumber"));
                String permName = isUploadPermExec.getString(isUploadPermExec.getColumnIndex("permName"));
                String remarks = isUploadPermExec.getString(isUploadPermExec.getColumnIndex("remarks"));
                String permid = isUploadPermExec.getString(isUploadPermExec.getColumnIndex("permId"));
                String orderNo = isUploadPermExec.getString(isUploadPermExec.getColumnIndex("orderNo"));
                uploadPermId.add(permid);
                StringBuilder mTNoPerm = new StringBuilder();
                mTNoPerm.append(permcode);//权限码 0
                mTNoPerm.append("&");
                mTNoPerm.append(permnumber);//权限数字码 1
                mTNoPerm.append("&");
                mTNoPerm.append(permName);//权限名称 2
                mTNoPerm.append("&");
                mTNoPerm.append(remarks);//权限描述 3
                mTNoPerm.append("&");
                mTNoPerm.append(permid); //权限ID 4
                mTNoPerm.append("&");
                mTNoPerm.append(orderNo); // 权限排序号 5
                mTNoPerm.append("&");
                mTNoPerm.append(MoniMTStatus.booleanToStr(false)); //权限是否打开的情况
                mTPermStatusBuilder.append(mTNoPerm).append("@");
            }
            if(mTPermStatusBuilder.length()>1){
                mTPermStatusBuilder.deleteCharAt(mTPermStatusBuilder.length() - 1);//移除字符串最后一个@
            }
            // The application instance serves as the context because this method receives only a
            // database.
            String result=uploadMTPermExcStatusLog(SsionApplication.getInstance(),mTPermStatusBuilder);
            Log.e("上伟异常返回结果",result);
            if("success".equals(StringUtil.null2String(result).trim())){
                int isUpload=1;
                int isExce=1;
                ArrayList<Object> updateArgs = new ArrayList<Object>();
                updateArgs.add(isUpload);
                updateArgs.add(isExce);
                StringBuilder updateUploadPerm = new StringBuilder();
                // For ids "a" and "b" this builds "update ... and permId in(?,?)" with arguments
                // [1, 1, "a", "b"]. Only the rows that were sent are marked, not rows added during
                // the upload.
                updateUploadPerm.append("update t_CMoni_MTPermExcepLog set isUpload=? where isExce=? and permId in");
                updateUploadPerm.append("(");
                for (String oneUploadPermId : uploadPermId) {
                    updateUploadPerm.append("?");
                    updateUploadPerm.append(",");
                    updateArgs.add(oneUploadPermId);
                }
                // The fixed SQL text has no comma, so one appears only after at least one id. The
                // getCount check above ensures there is one.
                if(updateUploadPerm.toString().contains(",")){
                    updateUploadPerm .deleteCharAt(updateUploadPerm.lastIndexOf(","));
                }
                updateUploadPerm.append(")");
                Log.e("权限异常上传成功，更改上传状态Sql：",updateUploadPerm.toString());
                db.execSQL(updateUploadPerm.toString(), updateArgs.toArray());
            }
        }
        if (isUploadPermExec != null) isUploadPermExec.close();
    }

    /**
     * 验证之前没有打开过的权限。
     * @param db
     * @param permHasExce  已经进行过异常记录的权限ID
     * @param context
     */
    private static StringBuilder getMTNoSaveExcePerm(SQLiteDatabase db, ArrayList<String> permHasExce,Context context) {
        StringBuilder mTPermStatusBuilder = new StringBuilder();
        Cursor permCursor = db.rawQuery("select * from t_CMoni_MTPerm order by orderNo Asc", null);
        int count = permCursor.getCount();
        if(count==0){//以前没有数据，则先获取服务器下发权限列表
            // This path downloads the list and may run checkMTPermStatu again through
            // getMTPermFromData. The empty builder it returns makes the caller skip saving and
            // showing anything for this pass.
            getMTPermFromData(db, context);
        }else if(count>0){//以前有下载过权限列表，则验证哪些权限没有打开
            while (permCursor.moveToNext()) {
                String permcode = permCursor.getString(permCursor.getColumnIndex("permCode"));
                String permnumber = permCursor.getString(permCursor.getColumnIndex("permnumber"));
                //验证终端权限实际是否打开
                boolean isPhonePerm = ComUtil.isPermissionGranted(permcode, context);
                // The number is compared as text here, so "45" must match exactly.
                // Integer.parseInt below throws for a non-numeric value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && permnumber != null && !permnumber.equals("45")) {//这是获取用量数据，不需要检测
                    boolean isMtPerm = ComUtil.isPermissionGranted(context, Integer.parseInt(permnumber));
                    if (isPhonePerm) isPhonePerm = isMtPerm;
                }
                if (!isPhonePerm) {
                    String permName = permCursor.getString(permCursor.getColumnIndex("permName"));
                    String remarks = permCursor.getString(permCursor.getColumnIndex("remarks"));
                    String permid = permCursor.getString(permCursor.getColumnIndex("permId"));
                    String orderNo = permCursor.getString(permCursor.getColumnIndex("orderNo"));
                    // Each new entry carries seven fields in the order saveMTNoperm reads them by
                    // index.
                    if(!permHasExce.contains(permid)){//如果该权限没有打开，而且没有计入权限打开异常列表，则计入
                        StringBuilder mTNoPerm = new StringBuilder();
                        mTNoPerm.append(permcode);//权限码
                        mTNoPerm.append("&");
                        mTNoPerm.append(permnumber);//权限数字码
                        mTNoPerm.append("&");
                        mTNoPerm.append(permName);//权限名称
                        mTNoPerm.append("&");
                        mTNoPerm.append(remarks);//权限描述
                        mTNoPerm.append("&");
                        mTNoPerm.append(permid); //权限ID
                        mTNoPerm.append("&");
                        mTNoPerm.append(orderNo); //权限排序号
                        mTNoPerm.append("&");
                        mTNoPerm.append(MoniMTStatus.booleanToStr(isPhonePerm)); //权限是否打开的情况
                        mTPermStatusBuilder.append(mTNoPerm).append("@");
                    }
                }
            }
            if (mTPermStatusBuilder.length() > 1) {
                mTPermStatusBuilder.deleteCharAt(mTPermStatusBuilder.length() - 1);//移除字符串最后一个@
            }
        }
        if (permCursor != null) permCursor.close();
        return mTPermStatusBuilder;
    }

    /**
     * 把终端权限打开异常列表进行保存
     *
     * @param db
     * @throws SQLException
     */
    public static void saveMTNoperm(SQLiteDatabase db,StringBuilder mTPermStatusBuilder) throws SQLException {
        // Every entry must have at least six "&" fields, or reading index 5 throws
        // ArrayIndexOutOfBoundsException. The seventh field, the open flag, is ignored. Callers
        // pass only non-empty lists.
        String[] noMTPermList = mTPermStatusBuilder.toString().split("@");
        for (int i = 0; i < noMTPermList.length; i++) {
            String[] noMTPermArray = noMTPermList[i].split("&");
            String permCode = noMTPermArray[0];
            String permnumber = noMTPermArray[1];
            String permName = noMTPermArray[2];
            String remarks = noMTPermArray[3];
            String permId = noMTPermArray[4];
            String orderNo = noMTPermArray[5];
            // New rows start as missing and not uploaded, so uploadMTExcePerm will send them later
            // if the first upload fails.
            int isExce = 1;
            int isUpload = 0;
            db.execSQL("insert into t_CMoni_MTPermExcepLog(permId,permCode,permnumber,permName,orderNo,remarks,isExce,isUpload) values(?,?,?,?,?,?,?,?)"
                    , new Object[]{permId, permCode, permnumber, permName, orderNo, remarks, isExce, isUpload});
        }
    }

    /**
     * 加载终端权限打开界面。
     * @param context
     * @param mTPermStatusBuilder  权限打开异常列表
     */
    public static void openNoMTPermPage(final Context context, StringBuilder mTPermStatusBuilder) {
        // The list is stored in the shared static field before the page loads, so
        // getMTNoPermBuilder returns it.
        MTPermStatu.setMTNoPermBuilder(mTPermStatusBuilder);
        SshionActivity.mHandler.post(new Runnable() {
            public void run() {
                // The cast runs later on the handler's thread. A context that is not a
                // SshionActivity throws ClassCastException there, not in the caller.
                SshionActivity activity = (SshionActivity) context;
                activity.webView.loadUrl("file:///android_asset/page/sys/noMTPerm.html");
            }
        });
    }

    /**
     * 上传终端信息到服务端
     */
    public static String uploadMTPermNormalStatusLog(Context context,StringBuilder mTPermStatusBuilder) throws SQLException {
        // isOpen records whether this call turned mobile data on, so it is switched off again only
        // in that case.
        boolean isOpen =false;
        if(!NetSwitchUtil.isNetworkAvailable(context)){
            NetSwitchUtil.toggleMobileData(context,true);
            isOpen=true;
        }

        Map<String, String> params = new Hashtable<String, String>();
        // The server receives the "@"/"&" list together with the current group id, user id and
        // terminal id.
        params.put("noMTPermStr", mTPermStatusBuilder.toString());
        params.put("groupId", UserInfo.getGroupid());
        params.put("userId", UserInfo.getUserid());
        params.put("mTId", MTInfoUtil.getMtid(context));
        String retStr= StringUtil.null2String(HttpUtil.post(Globals.WEB_URL + "/app/plugins/bui/khdjc/bz.xp?doAction=uploadMTPermNormalStatusLog", params)).trim();
        if(isOpen){
            NetSwitchUtil.toggleMobileData(context,false);
        }
        return retStr;
    }

    /**
     * 上传终端信息到服务端
     */
    public static String uploadMTPermExcStatusLog(Context context,StringBuilder mTPermStatusBuilder) throws SQLException {
        // Same steps as uploadMTPermNormalStatusLog except for the doAction name. The trimmed
        // reply is compared with "success" by callers.
        boolean isOpen =false;
        if(!NetSwitchUtil.isNetworkAvailable(context)){
            NetSwitchUtil.toggleMobileData(context,true);
            isOpen=true;
        }

        Map<String, String> params = new Hashtable<String, String>();
        params.put("noMTPermStr", mTPermStatusBuilder.toString());
        params.put("groupId", UserInfo.getGroupid());
        params.put("userId", UserInfo.getUserid());
        params.put("mTId", MTInfoUtil.getMtid(context));
        String retStr= StringUtil.null2String(HttpUtil.post(Globals.WEB_URL + "/app/plugins/bui/khdjc/bz.xp?doAction=uploadMTPermExcStatusLog", params)).trim();
        if(isOpen){
            NetSwitchUtil.toggleMobileData(context,false);
        }
        return retStr;
    }

    /**
     * Returns the shared builder itself, so changes made through it are seen by later callers.
     */
    public static StringBuilder getMTNoPermBuilder() {
        return mTPermStatusBuilder;
    }

    public static void setMTNoPermBuilder(StringBuilder mTPermStringBuilder) {
        mTPermStatusBuilder = mTPermStringBuilder;
    }
}
