package com.zalroria.magnet

import android.app.job.JobScheduler
import android.os.Bundle
import org.acra.config.CoreConfiguration
import org.acra.sender.JobSenderService
import org.acra.sender.SendingConductor
import org.acra.util.IOUtils
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.Stubs
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class CrashReportTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun anUncaughtErrorShowsTheToastAndPostsAJsonReport() {
        Stubs.start()
        // ACRA ends the process after a crash: here that would end the test's JVM
        @Suppress("DEPRECATION")
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
            override fun checkPermission(perm: Permission?) {}
        })
        try {
            val crash = Thread { throw IllegalStateException("boom") }
            crash.start()
            Stubs.idleUntil(30000) { !crash.isAlive }
        } finally {
            @Suppress("DEPRECATION")
            System.setSecurityManager(null)
        }
        assertEquals(app.getString(miveren.hlibs.R.string.an_error_when_running, "Magnet"), ShadowToast.getTextOfLatestToast())

        // Android runs the job ACRA scheduled in its :acra process; here the test runs it
        val job = app.getSystemService(JobScheduler::class.java).allPendingJobs.single()
        assertEquals(JobSenderService::class.java.name, job.service.className)
        val extras = Bundle(job.extras)
        val config = IOUtils.deserialize(CoreConfiguration::class.java, extras.getString("acraConfig"))!!
        SendingConductor(app, config).sendReports(false, extras)
        val reports = JSONArray(Stubs.get("https://notify.app.example/save-error"))
        assertEquals(1, reports.length())
        assertTrue(JSONObject(reports.getString(0)).getString("STACK_TRACE").contains("boom"))
    }
}
