package crashlytics;

import report.ReportModel.Session.Application.Processes.ProcessInfo;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds process records for the app's own processes from the activity manager.
 */
public final class ProcessDetector {
    public static final ProcessDetector INSTANCE = new ProcessDetector();

    private ProcessDetector() {
    }

    // Each set bit in flags replaces the matching argument with its default value.
    public static ProcessInfo createProcessInfoWithDefaults(ProcessDetector detector, String processName, int pid, int importance, boolean isDefaultProcess, int flags, Object marker) {
        return detector.createProcessInfo(processName,
                (flags & 2) != 0 ? 0 : pid,
                (flags & 4) != 0 ? 0 : importance,
                (flags & 8) != 0 ? false : isDefaultProcess);
    }

    private final String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String processName = Process.myProcessName();
            Intrinsics.checkNotNullExpressionValue(processName, "{\n      Process.myProcessName()\n    }");
            return processName;
        }
        // Below API 33 a null name becomes "", so the result is never null.
        String processName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
        return processName == null ? "" : processName;
    }

    public final ProcessInfo buildProcessInfo(String processName, int pid, int importance) {
        Intrinsics.checkNotNullParameter(processName, "processName");
        // Flag 8 forces isDefaultProcess to false.
        return createProcessInfoWithDefaults(this, processName, pid, importance, false, 8, null);
    }

    public final ProcessInfo createProcessInfo(String processName, int pid, int importance, boolean isDefaultProcess) {
        Intrinsics.checkNotNullParameter(processName, "processName");
        ProcessInfo processInfo = ProcessInfo.builder()
                .setProcessName(processName)
                .setPid(pid)
                .setImportance(importance)
                .setDefaultProcess(isDefaultProcess)
                .build();
        Intrinsics.checkNotNullExpressionValue(processInfo, "builder()\n      .setProc\u2026ltProcess)\n      .build()");
        return processInfo;
    }

    /**
     * Lists every running process that shares this app's uid. A process is marked default when its
     * name equals the application's declared process name.
     */
    public final List getSameUidProcesses(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        int uid = context.getApplicationInfo().uid;
        String defaultProcessName = context.getApplicationInfo().processName;
        Object systemService = context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> procList = null;

        ActivityManager activityManager = (systemService instanceof ActivityManager)
                ? (ActivityManager) systemService
                : null;
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            // The activity manager can return null, and a missing service also leaves the list
            // null; both become an empty list.
            procList = processes != null ? processes : CollectionsKt.emptyList();
        }
        if (procList == null) {
            procList = CollectionsKt.emptyList();
        }

        List<ActivityManager.RunningAppProcessInfo> filteredProcs = new ArrayList<>();
        for (Object item : procList) {
            ActivityManager.RunningAppProcessInfo procInfo = (ActivityManager.RunningAppProcessInfo) item;
            if (procInfo.uid == uid) {
                filteredProcs.add(procInfo);
            }
        }

        List<ProcessInfo> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(filteredProcs, 10));
        for (ActivityManager.RunningAppProcessInfo procInfo : filteredProcs) {
            ProcessInfo info = ProcessInfo.builder()
                    .setProcessName(procInfo.processName)
                    .setPid(procInfo.pid)
                    .setImportance(procInfo.importance)
                    .setDefaultProcess(Intrinsics.areEqual(procInfo.processName, defaultProcessName))
                    .build();
            result.add(info);
        }
        return result;
    }

    /**
     * Returns the entry whose pid matches this process, taking the first match. If none matches,
     * for example because the list is empty, it builds a record from the process name instead.
     */
    public final ProcessInfo getCurrentProcessInfo(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        int currentPid = Process.myPid();
        List<?> procList = getSameUidProcesses(context);
        Object matchedInfo = null;
        for (Object item : procList) {
            if (((ProcessInfo) item).getPid() == currentPid) {
                matchedInfo = item;
                break;
            }
        }
        ProcessInfo result = (ProcessInfo) matchedInfo;
        if (result == null) {
            String currentProcName = getCurrentProcessName();
            // Flags 12 keep the real pid but report importance 0 and non-default.
            result = createProcessInfoWithDefaults(this, currentProcName, currentPid, 0, false, 12, null);
        }
        return result;
    }
}
